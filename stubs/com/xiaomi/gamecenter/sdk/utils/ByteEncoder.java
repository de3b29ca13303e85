package com.xiaomi.gamecenter.sdk.utils;

/** Stand-in: the Base64 encoder v_2 under its readable name. */
public class ByteEncoder {
    public static String encode(byte[] data) {
        return v_2.a(data);
    }
}
