/*
 * Closes a Closeable, ignoring null and swallowing IOException so the call can sit in a finally
 * block.
 */
package com.miui.zeus.mimo.sdk;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO 工具.
 */
public final class IoUtils {
    private IoUtils() {}

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is caught; a RuntimeException from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
