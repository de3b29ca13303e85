package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/** Stand-in for the ad SDK's video tips view: one centred container child. */
public class MimoTemplateVideoTipsView extends RelativeLayout {
    private final View container;

    public MimoTemplateVideoTipsView(Context context) {
        super(context);
        container = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(container, params);
    }

    public View getContainerView() {
        return container;
    }
}
