package com.xiaomi.gamecenter.sdk;

import android.content.Context;

/** Stand-in for the game-center SDK's device info: plain values, no permission-protected ids are read. */
public class b_2 {
    /** User agent. */
    public static String h = System.getProperty("http.agent", "");
    /** IMEI. */
    public static String e = "";
    /** IMEI MD5. */
    public static String g = "";
    /** Game version. */
    public static String q = "";
    /** Whether the SDK runs inside the game-center scene. */
    public static boolean r = false;

    /** The channel id. */
    public static String s(Context context) {
        return "";
    }

    /** The OAID. */
    public static String u() {
        return "";
    }
}
