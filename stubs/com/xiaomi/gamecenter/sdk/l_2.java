package com.xiaomi.gamecenter.sdk;

/** Stand-in for the real-name check's callback type, implemented by the check's caller. */
public interface l_2 {
    /** The answer arrived. */
    void a();

    /** No account or no user id. */
    void b();

    void onSuccess();
}
