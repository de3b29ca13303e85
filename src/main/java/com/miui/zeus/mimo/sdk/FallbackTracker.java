/*
 * AdEventCallback that records each ad event as one info log line holding the event, the ad's up
 * id and the event id.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;

/**
 * 默认策略的事件跟踪器：每个事件写一行日志.
 */
public class FallbackTracker implements AdEventCallback {
    private static final String TAG = "FallbackTracker";

    @Override
    public void onAdEvent(AdEvent event, BaseAdInfo adInfo, TrackExtra extra, TrackCallback monitorCallback, String eventId) {
        // A null adInfo is tolerated and logged as upId=null.
        Logger.info(TAG, "event=" + event + " upId=" + (adInfo == null ? null : adInfo.getUpId()) + " eventId=" + eventId);
    }
}
