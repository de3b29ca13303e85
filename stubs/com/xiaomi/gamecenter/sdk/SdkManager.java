package com.xiaomi.gamecenter.sdk;

import app.model2.AccountInfo;

/** Stand-in for the game-center SDK's manager over the account of the sign-in stand-in. */
public class SdkManager {
    public static final SdkManager instance = new SdkManager();

    public LoginInfo getLoginInfo() {
        return new LoginInfo(f_2.B().D().q());
    }

    public String getUserId() {
        return com.xiaomi.gamecenter.sdk.utils.q_2.l();
    }

    /** The signed-in account's open id and session. */
    public static class LoginInfo {
        private final AccountInfo account;

        LoginInfo(AccountInfo account) {
            this.account = account;
        }

        public String getOpenId() {
            return account == null ? null : account.getUidString();
        }

        public String getSession() {
            return account == null ? null : account.getSessionId();
        }
    }
}
