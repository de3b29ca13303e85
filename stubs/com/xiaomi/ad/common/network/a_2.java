package com.xiaomi.ad.common.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import network.HttpResponse;

/** Replacement for the ad SDK's HTTP client: a GET through HttpURLConnection. */
public class a_2 {
    public HttpResponse b(HttpRequest request, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toString()).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        int code = connection.getResponseCode();
        return new HttpResponse(code, connection.getContentLengthLong(),
                code == 200 ? connection.getInputStream() : connection.getErrorStream());
    }
}
