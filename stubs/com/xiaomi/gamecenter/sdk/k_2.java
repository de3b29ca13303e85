package com.xiaomi.gamecenter.sdk;

import app.model2.AccountInfo;

/** Stand-in for the sign-in service's callback type: the code and, for 0, the signed-in account. */
public interface k_2 {
    void a(int code, AccountInfo account);
}
