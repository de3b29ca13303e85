/*
 * Single callback for an ad event report, carrying the ad identifiers, event type, video address,
 * a numeric code and an extra string.
 */
package com.miui.zeus.mimo.sdk;

/**
 * 广告事件上报器.
 */
public interface AdReporter {
    void report(String upId, String adId, String bizType, String eventType, String videoUrl, long reportCode, String extra);
}
