package com.miui.zeus.mimo.sdk;

import androidx.annotation.NonNull;

/**
 * 下载器抽象基类，管理下载结果监听器并分发回调.
 *
 * <p>子类 {@link DownloadManager2} 重写 {@link #startDownload(String, String, DownloadRequest)}
 * 实现实际下载逻辑，基类统一管理监听器及回调分发。
 *
 * @see DownloadListener2
 * @see DownloadManager2
 */
public abstract class DownloadListenerHost {

    /** 注册的下载结果监听器，可能为 null */
    public DownloadListener2 listener;

    /**
     * 设置下载结果监听器
     *
     * @param l 下载监听器，可传 null 以取消注册
     */
    public void setListener(DownloadListener2 l) {
        this.listener = l;
    }

    /**
     * 通知监听器下载成功.
     *
     * @param url     下载地址
     * @param request 下载请求信息
     */
    public void notifyDownloadSuccess(String url, @NonNull DownloadRequest request) {
        DownloadListener2 l = listener;
        if (l != null) {
            l.onDownloadSuccess(url, request);
        }
    }

    /**
     * 通知监听器下载失败.
     *
     * @param src       下载地址
     * @param errorCode 失败原因错误码
     */
    public void notifyDownloadFailed(String src, int errorCode) {
        DownloadListener2 l = listener;
        if (l != null) {
            l.onDownloadFailed(src, errorCode);
        }
    }

    /**
     * 启动下载任务（由子类实现具体下载逻辑）.
     *
     * <p>下载完成后调用 {@link #notifyDownloadSuccess(String, DownloadRequest)} 或
     * {@link #notifyDownloadFailed(String, int)} 分发结果。
     *
     * @param src           下载地址
     * @param filePath      文件本地保存路径
     * @param uniqueObject  下载请求信息
     */
    public abstract void startDownload(String src, String filePath, DownloadRequest uniqueObject);
}
