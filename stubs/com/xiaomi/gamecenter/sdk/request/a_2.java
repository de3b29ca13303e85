package com.xiaomi.gamecenter.sdk.request;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.StreamUtils;

/** Replacement for the game-center SDK's HTTP executor over HttpURLConnection (which honours the proxy settings). */
public class a_2 {
    private static final int TIMEOUT = 10000;

    /** The answer, or null on any failure. */
    public b_2 a(QHttpRequest request, boolean unused) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.method.name());
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            if (request.method == QHttpRequest.RequestMethod.POST && request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int status = connection.getResponseCode();
            InputStream stream = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = stream == null ? null : StreamUtils.readBytes(stream);
            connection.disconnect();
            return new RequestResult(status, body);
        } catch (Exception e) {
            return null;
        }
    }
}
