package com.xiaomi.gamecenter.sdk.log;

/** Replacement for the game-center SDK's switches: staging is system property sdk.staging, debug logs sdk.debug. */
public class LogConfig {
    public static boolean isStaging() {
        return Boolean.getBoolean("sdk.staging");
    }

    public static boolean isDebug() {
        return isStaging();
    }

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("sdk.debug");
    }
}
