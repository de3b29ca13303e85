/*
 * Process-wide singleton that serves as both AdReporter and AdEventCallback, turning each report
 * and each ad event into one info log line; it holds no other state.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;

/**
 * 上报跟踪器：每次上报或事件写一行日志.
 */
public class ReportTracker implements AdReporter, AdEventCallback {
    private static final String TAG = "ReportTracker";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile ReportTracker instance;

    public static ReportTracker getInstance() {
        if (instance == null) {
            synchronized (ReportTracker.class) {
                if (instance == null) {
                    // Rechecked under the class lock, so only one instance is ever created.
                    instance = new ReportTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void report(String upId, String adId, String bizType, String eventType, String videoUrl, long reportCode, String extra) {
        // Example: report("u", "a", "b", "click", null, 0, null) logs report upId=u adId=a
        // bizType=b eventType=click videoUrl=null code=0 extra=null.
        Logger.info(TAG, "report upId=" + upId + " adId=" + adId + " bizType=" + bizType + " eventType=" + eventType
                + " videoUrl=" + videoUrl + " code=" + reportCode + " extra=" + extra);
    }

    @Override
    public void onAdEvent(AdEvent event, BaseAdInfo adInfo, TrackExtra extra, TrackCallback monitorCallback, String eventId) {
        // adInfo may be null; upId then prints as null instead of throwing.
        Logger.info(TAG, "event=" + event + " upId=" + (adInfo == null ? null : adInfo.getUpId()) + " eventId=" + eventId);
    }
}
