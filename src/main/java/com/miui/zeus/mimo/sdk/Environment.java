/*
 * Builds the SDK cache directory path from the application context held by SdkContext.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.io.File;

/**
 * SDK 的缓存目录：应用缓存目录下的 mimo_cache；SdkContext 初始化前为 null.
 */
public final class Environment {
    private Environment() {}

    public static String getCachePath() {
        Context context = SdkContext.getAppContext();
        // Only the path is computed; new File does not touch the disk, so callers must create the
        // directory before writing into it.
        return context == null ? null : new File(context.getCacheDir(), "mimo_cache").getAbsolutePath();
    }
}
