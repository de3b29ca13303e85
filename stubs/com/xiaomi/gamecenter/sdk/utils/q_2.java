package com.xiaomi.gamecenter.sdk.utils;

import app.model2.AccountInfo;
import com.xiaomi.gamecenter.sdk.f_2;

/** Stand-in for the game-center SDK's report hub: answers the signed-in user id. */
public class q_2 {
    public static String l() {
        AccountInfo account = f_2.B().D().q();
        return account == null ? "" : account.getUidString();
    }
}
