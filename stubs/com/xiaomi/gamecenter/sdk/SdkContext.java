package com.xiaomi.gamecenter.sdk;

import android.content.Context;

/** Stand-in for the game-center SDK's context holder: the application context handed over, else the sign-in one. */
public class SdkContext {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext != null ? appContext : f_2.y();
    }
}
