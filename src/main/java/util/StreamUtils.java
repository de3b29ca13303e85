/*
 * Reads a whole stream into memory.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamUtils {
    /**
     * Reads the stream to its end and closes it; null for a null stream or on a read error.
     */
    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        // try-with-resources closes the given stream both on success and on error.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks; a 10000-byte stream typically takes reads of 4096, 4096 and
            // 1808 bytes, then one returning -1.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An empty stream yields an empty array, not null.
            return out.toByteArray();
        } catch (IOException e) {
            // Any data read before the error is discarded.
            return null;
        }
    }
}
