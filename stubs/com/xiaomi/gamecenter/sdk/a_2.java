package com.xiaomi.gamecenter.sdk;

import android.content.Context;

/** Stand-in for the game-center SDK's first-channel lookup: the device's channel. */
public class a_2 {
    public static String b(Context context, String appId) {
        return b_2.s(context);
    }
}
