package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * 下载请求参数对象.
 */
public class DownloadRequest {
    /** 广告信息中的 upId */
    private String upId;

    /** 是否使用 MSA 磁盘缓存 */
    private boolean useDiskCache = true;

    /**
     * 创建下载请求对象.
     *
     * @param upId               upId
     * @param useMsaDiskLruCache 是否使用 MSA 磁盘缓存
     * @return 下载请求对象
     */
    public static DownloadRequest of(String upId, boolean useMsaDiskLruCache) {
        DownloadRequest uniqueObject = new DownloadRequest();
        uniqueObject.upId = upId;
        uniqueObject.useDiskCache = useMsaDiskLruCache;
        return uniqueObject;
    }

    /**
     * 从广告信息创建下载请求对象.
     *
     * @param baseAdInfo 广告信息对象（upId 来源）
     * @return 下载请求对象
     */
    public static DownloadRequest fromAdInfo(BaseAdInfo baseAdInfo) {
        DownloadRequest uniqueObject = new DownloadRequest();
        if (baseAdInfo != null) {
            uniqueObject.upId = baseAdInfo.getUpId();
            uniqueObject.useDiskCache = baseAdInfo.isUseMsaDiskLruCache();
        }
        return uniqueObject;
    }

    public String getUpId() {
        return upId;
    }

    public boolean isUseDiskCache() {
        return useDiskCache;
    }
}
