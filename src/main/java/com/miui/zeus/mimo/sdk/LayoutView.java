/*
 * Accessors a layout gives to the ad code: its root, brand, app icon and video background views,
 * its orientation and icon corner radius, and a setter for screen orientation.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.widget.TextView;

/**
 * 广告布局视图.
 */
public interface LayoutView {
    int getOrientation();

    View getRecyclerMatchView();

    View getRootView();

    int getAppIconRoundingRadius();

    void setScreenOrientation(int orientation);

    View getBrandContainerView();

    TextView getBrandView();

    View getAppIconView();

    View getVideoBackgroundView();
}
