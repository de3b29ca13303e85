/*
 * FrameLayout used as the container for an ad's video.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 广告视频的容器视图.
 */
public class VideoView extends FrameLayout {
    public VideoView(Context context) {
        super(context);
    }
}
