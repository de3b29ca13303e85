/*
 * Control handle for one download, handed out with every DownloadCallback call.
 */
package com.miui.zeus.mimo.sdk;

/**
 * 下载控制器，随下载回调一起交给调用方.
 */
public interface DownloadListener {
    void cancel();

    void resume();

    void pause();
}
