package com.miui.zeus.mimo.sdk;

/**
 * 事件上报的监测回调.
 */
public interface TrackCallback {
}
