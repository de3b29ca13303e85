/*
 * Empties a directory but keeps the directory itself, handing each child to the recursive
 * FileUtils.delete.
 */
package com.miui.zeus.mimo.sdk;

import java.io.File;

/**
 * 清空缓存目录的内容，保留目录本身.
 */
public final class CacheCleaner {
    private CacheCleaner() {}

    public static void clean(String dirPath) {
        if (dirPath == null) {
            // A null path is ignored rather than raising.
            return;
        }
        File[] children = new File(dirPath).listFiles();
        // listFiles returns null when the path is missing or is not a directory, so nothing
        // happens then.
        if (children != null) {
            for (File child : children) {
                FileUtils.delete(child);
            }
        }
    }
}
