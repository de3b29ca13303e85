/*
 * Accessors a native template ad view exposes: its event-recording container, video and tips
 * views, image/video container, app icon and brand views, icon corner radius, and a screen
 * orientation setter.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

/**
 * 原生模板广告视图.
 */
public interface NativeTemplateView {
    int getAppIconRoundingRadius();

    EventRecordRelativeLayout getAdContainer();

    VideoView getVideoView();

    void setScreenOrientation(int orientation);

    ViewGroup getImageVideoContainer();

    View getAppIconView();

    View getBrandContainerView();

    TextView getBrandView();

    MimoTemplateVideoTipsView getVideoTipsView();
}
