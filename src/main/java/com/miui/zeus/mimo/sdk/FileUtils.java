/*
 * File helpers: an existence check that treats a null or empty path as absent, and a depth-first
 * recursive delete.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具.
 */
public final class FileUtils {
    private FileUtils() {}

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** 删除文件或整个目录. */
    public static void delete(File file) {
        // listFiles is null for plain files, which ends the recursion; children go first because
        // File.delete removes a directory only when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
