package com.xiaomi.gamecenter.sdk.utils;

/** Stand-in for the account type lookup: every app id signs in with the first kind here. */
public class AccountTypeResolver {
    private static final AccountTypeResolver INSTANCE = new AccountTypeResolver();

    public static AccountTypeResolver getInstance() {
        return INSTANCE;
    }

    public AccountType resolve(String appId) {
        return AccountType.values()[0];
    }
}
