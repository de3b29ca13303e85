package com.xiaomi.gamecenter.sdk.log;

import android.util.Log;

/** Replacement: the logger of Logger under its short names. */
public class g_2 extends Logger {
    /** Tag prefix. */
    public static String a = TAG;

    public static void c(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String msg) {
        Log.i(a, msg);
    }

    public static void d(String msg) {
        Log.d(a, msg);
    }

    public static void g(String msg) {
        Log.v(a, msg);
    }

    public static String f(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
