/*
 * Immutable holder of a response's status code, message, content length and body stream.
 */
package com.miui.zeus.mimo.sdk;

import java.io.InputStream;

/**
 * HTTP 响应：状态码、消息、长度及正文流（仅 200 时有正文）.
 */
public class HttpResponse {
    private final int code;
    private final String message;
    private final long contentLength;
    private final InputStream inputStream;

    public HttpResponse(int code, String message, long contentLength, InputStream inputStream) {
        this.code = code;
        this.message = message;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public boolean isSuccessful() {
        // Only 200 counts as success; other 2xx codes such as 204 return false.
        return code == 200;
    }

    public InputStream getInputStream() {
        // The stream is not closed here, so whoever reads it must close it, for example with
        // IoUtils.closeQuietly.
        return inputStream;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
