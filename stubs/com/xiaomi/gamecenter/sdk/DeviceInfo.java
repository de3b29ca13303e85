package com.xiaomi.gamecenter.sdk;

import android.content.Context;

/** Stand-in: the device info of b_2 under its readable names. */
public class DeviceInfo {
    public static String imei = b_2.e;
    public static String imsi = "";
    public static String imeiMd5 = b_2.g;
    public static String imeiSha1 = "";
    public static String userAgent = b_2.h;
    public static String carrierInfo = "";

    public static String getChannelId(Context context) {
        return b_2.s(context);
    }

    public static String getOaid() {
        return b_2.u();
    }
}
