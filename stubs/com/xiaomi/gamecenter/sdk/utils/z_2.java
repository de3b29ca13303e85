package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.common.Md5Utils;

/** Replacement for the game-center SDK's app helpers: signing-certificate MD5 and the user agent. */
public class z_2 {
    /** Lowercase hex MD5 of the app's first signing certificate, "" when there is none. */
    public static String d(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            return Md5Utils.md5Hex(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    public static String a() {
        return com.xiaomi.gamecenter.sdk.b_2.h;
    }
}
