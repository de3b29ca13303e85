/*
 * Thin wrapper over the platform Base64 decoder with DEFAULT flags.
 */
package app.hotfix;

import android.util.Base64;

/**
 * Standard Base64 decoding; line breaks in the text are skipped.
 */
public class Base64Util {
    /**
     * Bad input throws IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
