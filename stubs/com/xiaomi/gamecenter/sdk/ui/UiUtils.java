package com.xiaomi.gamecenter.sdk.ui;

import android.net.Uri;

/** Replacement for the game-center SDK's link kinds, by scheme. */
public class UiUtils {
    public enum SchemeType { GAMECENTER, MIBICENTER, HTTP, MIGAMESDK }

    public static SchemeType getSchemeType(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null) {
            return null;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
                return SchemeType.HTTP;
            case "migamecenter":
                return SchemeType.GAMECENTER;
            case "migamesdk":
                return SchemeType.MIGAMESDK;
            case "mibicenter":
                return SchemeType.MIBICENTER;
            default:
                return null;
        }
    }
}
