package com.xiaomi.gamecenter.sdk.log;

/** Replacement for the game-center SDK's switches under their short names. */
public class c_2 {
    /** The debug-log switch. */
    public static boolean a() {
        return LogConfig.isDebugEnabled();
    }

    /** The staging flag. */
    public static boolean b() {
        return LogConfig.isStaging();
    }
}
