package com.xiaomi.gamecenter.sdk.utils;

import android.os.SystemClock;

/** Replacement for the game-center SDK's double-click guard: 500 ms between clicks. */
public class ClickUtils {
    private static long lastClick = -1000;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
