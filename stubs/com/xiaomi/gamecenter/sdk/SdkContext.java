package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import sdk.account.AccountInfo;

/** Stand-in for the game-center SDK's context holder: the application context handed over, else the sign-in one, and the signed-in account. */
public class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext != null ? appContext : f_2.y();
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /** The signed-in account of the sign-in stand-in; an empty one before sign-in. */
    public AccountInfo getAccount() {
        AccountInfo info = new AccountInfo();
        app.model2.AccountInfo account = f_2.B().D().q();
        if (account != null) {
            info.ok = true;
            info.userId = account.getUidString();
        }
        return info;
    }
}
