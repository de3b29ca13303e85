package com.xiaomi.ad.common.util;

import android.content.Context;

/** Replacement for the ad SDK's app-info helpers. */
public class AndroidUtils {
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
