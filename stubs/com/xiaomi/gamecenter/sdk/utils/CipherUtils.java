package com.xiaomi.gamecenter.sdk.utils;

/** Stand-in: the cipher a_2 under its readable names. */
public class CipherUtils {
    public static byte[] encrypt(byte[] data, byte[] key) {
        return a_2.c(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return a_2.e(data, key);
    }
}
