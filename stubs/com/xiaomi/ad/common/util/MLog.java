package com.xiaomi.ad.common.util;

import android.util.Log;

/** Replacement for the ad SDK's logger: writes through android.util.Log. */
public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
