package com.xiaomi.gamecenter.sdk.utils;

/** Replacement for the game-center SDK's encoder: Base64 without line breaks. */
public class EncodeUtils {
    public static String encode(byte[] data) {
        return v_2.a(data);
    }
}
