package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;

/** Replacement for the game-center SDK's dp conversion. */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
