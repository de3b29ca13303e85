package com.xiaomi.gamecenter.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Replacement for the game-center SDK's cipher: AES/ECB/PKCS5Padding with the key bytes as AES-128 key. */
public class a_2 {
    /** Encrypts. */
    public static byte[] c(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    /** Decrypts. */
    public static byte[] e(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    /** Encrypts UTF-8 text. */
    public static byte[] d(String text, byte[] key) {
        return c(text.getBytes(StandardCharsets.UTF_8), key);
    }

    /** Decrypts. */
    public static byte[] g(byte[] data, byte[] key) {
        return e(data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("AES failed", e);
        }
    }
}
