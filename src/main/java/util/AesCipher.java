/*
 * AES helpers: a hex decoder for keys, plus one-shot encrypt and decrypt calls. Each call builds a
 * fresh Cipher, so concurrent callers never share cipher state.
 */
package util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128, "AES/ECB/PKCS5Padding", for the payment requests and answers.
 */
public abstract class AesCipher {
    public static byte[] hexToBytes(String hex) {
        // Two hex digits make one byte, so "0aff" gives {10, -1}; an odd trailing digit is left
        // out.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt accepts upper- or lower-case digits and throws NumberFormatException on a
            // pair that is not hex.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] encrypt(String text, byte[] key) throws Exception {
        // The text is encoded as UTF-8, and padding always adds at least one byte up to a multiple
        // of 16: 5 bytes encrypt to 16, and 16 bytes to 32.
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // Throws when the data length is not a multiple of 16 or the padding does not check out
        // after decryption.
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes; any other length fails here with an
        // InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
