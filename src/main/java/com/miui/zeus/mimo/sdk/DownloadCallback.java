/*
 * Progress callbacks for an APK download; every call passes the DownloadListener controller so the
 * receiver can pause, resume or cancel that same download.
 */
package com.miui.zeus.mimo.sdk;

/**
 * APK 下载进度回调.
 */
public interface DownloadCallback {
    void onDownloadStarted(DownloadListener download);

    void onDownloadProgress(DownloadListener download, int percent);

    void onDownloadPaused(DownloadListener download);

    void onDownloadFinished(DownloadListener download, String path);

    void onDownloadFailed(DownloadListener download, int code);
}
