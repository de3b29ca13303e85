/*
 * Resolves the app-specific external files directory as an absolute path string.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.io.File;

/**
 * 下载目录：应用外部文件目录，无结尾分隔符；不可用时为 null.
 */
public final class DownloadPathUtils {
    private DownloadPathUtils() {}

    public static String getDownloadDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, and that null is
        // passed on.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
