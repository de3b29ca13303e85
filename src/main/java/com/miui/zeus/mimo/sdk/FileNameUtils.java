package com.miui.zeus.mimo.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 由 URL 得到稳定的文件名：URL 的 MD5 十六进制串.
 */
public final class FileNameUtils {
    private FileNameUtils() {}

    public static String getFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
