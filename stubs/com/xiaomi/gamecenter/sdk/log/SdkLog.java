package com.xiaomi.gamecenter.sdk.log;

/** Replacement: the logger of Logger under its readable names. */
public class SdkLog extends g_2 {
    public static final String TAG_PREFIX = a;

    public static void log(String msg) {
        info(TAG_PREFIX, msg);
    }
}
