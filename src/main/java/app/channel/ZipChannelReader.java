/*
 * readChannel opens the APK as a ZIP with UTF-8 decoding and returns its archive comment, and
 * decryptAes turns raw encrypted bytes back into plain bytes under KEY. The two share nothing but
 * the class.
 */
package app.channel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the channel text from the ZIP comment, and decrypts the signing-block channel entry.
 * The entry is AES/ECB/PKCS5Padding under KEY; channel packaging encrypts with the same key.
 */
public abstract class ZipChannelReader {
    public static final byte[] KEY = "apkChannelKey#16".getBytes(StandardCharsets.UTF_8);

    public static String readChannel(File apk) throws IOException {
        // try-with-resources closes the ZipFile even when the comment check throws.
        try (ZipFile zip = new ZipFile(apk, StandardCharsets.UTF_8)) {
            String comment = zip.getComment();
            // A missing or empty comment is an error, so callers never get an empty channel.
            if (comment == null || comment.isEmpty()) {
                throw new IOException("no ZIP comment in " + apk);
            }
            return comment;
        }
    }

    /**
     * A new Cipher per call, since Cipher objects are not thread-safe; wrong length or bad padding
     * ends in an exception.
     */
    public static byte[] decryptAes(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }
}
