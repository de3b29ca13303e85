/*
 * Thin static layer over android.util.Log. info and log both write at info priority, and the
 * varargs forms join their parts before logging.
 */
package com.miui.zeus.mimo.sdk;

import android.util.Log;

/**
 * SDK 日志，经 android.util.Log 输出；可变参数按顺序拼接.
 */
public final class Logger {
    private Logger() {}

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, Object... parts) {
        // Parts are joined without separators; for example debug(tag, "n=", 3) logs "n=3".
        Log.d(tag, join(parts));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logArgs(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * StringBuilder.append prints null parts as "null", and an empty parts array gives an empty
     * message.
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
