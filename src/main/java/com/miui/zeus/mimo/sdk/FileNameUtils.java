/*
 * Maps a URL to a file name through Md5Utils.md5, so the same URL always yields the same name.
 */
package com.miui.zeus.mimo.sdk;

import app.common.Md5Utils;

/**
 * 由 URL 得到稳定的文件名：URL 的 MD5 十六进制串.
 */
public final class FileNameUtils {
    private FileNameUtils() {}

    public static String getFileName(String url) {
        return Md5Utils.md5(url);
    }
}
