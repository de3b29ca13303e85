/*
 * Computes MD5 digests as lowercase hex; md5 treats null as empty text and encodes it with the
 * platform default charset before hashing.
 */
package app.common;

import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class Md5Utils {
    public static String md5(String src) {
        src = src == null ? "" : src;
        return md5Hex(src.getBytes());
    }

    public static String md5Hex(byte[] src) {
        String result = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(src);
            // BigInteger(1, ...) keeps the digest non-negative, and %032X zero-pads it, so a
            // digest with leading zero bytes still yields 32 characters; on any failure the result
            // stays empty.
            result = String.format("%1$032X", new BigInteger(1, m.digest()));
        } catch (Exception ignore) {
        }
        return result.toLowerCase();
    }
}
