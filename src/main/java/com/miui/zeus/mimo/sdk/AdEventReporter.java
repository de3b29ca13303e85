package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告事件上报中心.
 *
 * <p>在 {@link #dispatchReport} 中分发到所有上报器（{@link ReportTracker}、
 * {@link ExposureReporter}）。
 *
 * @see AdReporter
 */
public class AdEventReporter {
    
    /**
     * 上报广告事件.
     *
     * @param baseAdInfo  广告信息（提供 upId、广告 ID、首个素材 URL）
     * @param bizType     业务类型
     * @param eventType   事件类型
     * @param reportCode  上报码
     */
    public static void report(BaseAdInfo baseAdInfo, String bizType, String eventType, long reportCode) {
        reportWithExtra(baseAdInfo, bizType, eventType, reportCode, null);
    }

    /**
     * 上报广告事件（包含额外信息）
     *
     * @param baseAdInfo 广告信息
     * @param bizType 业务类型
     * @param eventType 事件类型
     * @param reportCode 上报码
     * @param extra 额外信息
     */
    public static void reportWithExtra(BaseAdInfo baseAdInfo, String bizType, String eventType, long reportCode, String extra) {
        String upId = null;
        String adId = null;
        String videoUrl = null;
        
        if (baseAdInfo != null) {
            upId = baseAdInfo.getUpId();
            adId = String.valueOf(baseAdInfo.getId());
            videoUrl = baseAdInfo.getFirstAssetUrl();
        }

        dispatchReport(upId, adId, bizType, eventType, videoUrl, reportCode, extra);
    }

    public static void reportEvent(String upId, String bizType, String eventType, long reportCode, String extra) {
        dispatchReport(upId, null, bizType, eventType, null, reportCode, extra);
    }

    public static void dispatchReport(String upId, String adId, String bizType, String eventType, String videoUrl, 
                                      long reportCode, String extra) {
        for (AdReporter adReporter : getTrackers()) {
            adReporter.report(upId, adId, bizType, eventType, videoUrl, reportCode, extra);
        }
    }

    private static List<AdReporter> getTrackers() {
        List<AdReporter> l = new ArrayList<>();
        l.add(ReportTracker.getInstance());
        l.add(ExposureReporter.getInstance());
        return l;
    }
}
