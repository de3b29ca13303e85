package com.xiaomi.gamecenter.sdk.log;

import java.util.UUID;

/** Stand-in for the game-center SDK's log session: one id per process, and the clock. */
public class f_2 {
    private static final String SESSION = UUID.randomUUID().toString();

    public static String c() {
        return SESSION;
    }

    public static long g() {
        return System.currentTimeMillis();
    }
}
