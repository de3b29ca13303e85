package com.xiaomi.gamecenter.sdk.log;

import android.util.Log;

/** Replacement for the game-center SDK's logger: writes through android.util.Log. */
public class Logger {
    public static final String TAG = "MiGameSDK";

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
