package com.miui.zeus.mimo.sdk;

import androidx.annotation.NonNull;

/**
 * 下载结果回调接口.
 *
 * <p>{@link DownloadManager2} 在异步下载完成后通过此接口通知结果。
 * 回调在下载工作线程触发，如果在此处操作 UI 需自行切换到主线程。
 *
 * @see DownloadManager2#startDownload(String, String, DownloadRequest)
 */
public interface DownloadListener2 {
  int ERROR_CANCELLED = -1;
  int ERROR_TIMEOUT = -2;
  int ERROR_NO_NETWORK = -3;
    /**
     * 下载成功回调.
     *
     * @param url     下载地址
     * @param request 下载请求信息，包含 upId 和是否使用磁盘缓存的配置
     */
    void onDownloadSuccess(String url, @NonNull DownloadRequest request);

    /**
     * 下载失败回调.
     *
     * @param src       下载地址
     * @param errorCode 失败原因错误码
     */
    void onDownloadFailed(String src, int errorCode);
}
