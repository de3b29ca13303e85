/*
 * Uses the basic java.util.Base64 codec; decoding throws IllegalArgumentException on characters
 * outside the alphabet.
 */
package app.util;

import java.util.Base64;

/**
 * Standard Base64 with no line breaks.
 */
public abstract class Base64Codec {
    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
