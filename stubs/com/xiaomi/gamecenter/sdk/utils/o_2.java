package com.xiaomi.gamecenter.sdk.utils;

/** Stand-in: the account type lookup under its short name. */
public class o_2 {
    private static final o_2 INSTANCE = new o_2();

    public static o_2 a() {
        return INSTANCE;
    }

    public AccountType d(String appId) {
        return AccountTypeResolver.getInstance().resolve(appId);
    }
}
