/*
 * Static helpers that read the device model and OS release from Build, give the current time in ms
 * as text and compute the patch query signature.
 */
package app.hotfix;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device values and the signature of the patch query. The sign is the lowercase hex MD5 of
 * appId + timestamp in UTF-8.
 */
public class SdkInitializer {
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String deviceName() {
        return Build.MODEL;
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String sign(String appId, String timestamp) {
        try {
            // appId and timestamp are joined with no separator; a null appId becomes the text
            // null.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appId + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so the 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
