package com.xiaomi.gamecenter.sdk.utils;

import java.util.Base64;

/** Replacement for the game-center SDK's Base64: standard alphabet, no line breaks. */
public class v_2 {
    public static String a(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] b(String text) {
        return Base64.getDecoder().decode(text);
    }
}
