package com.xiaomi.gamecenter.sdk.request;

/** Replacement for the game-center SDK's request value: URL, method, body and content type. */
public class QHttpRequest {
    public enum RequestMethod { GET, POST }

    final String url;
    final RequestMethod method;
    final byte[] body;
    final String contentType;
    final boolean flag;

    private QHttpRequest(String url, RequestMethod method, byte[] body, String contentType, boolean flag) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.contentType = contentType == null && method == RequestMethod.POST ? "application/x-www-form-urlencoded" : contentType;
        this.flag = flag;
    }

    public static QHttpRequest a(String url, RequestMethod method, byte[] body, String contentType, boolean flag) {
        return new QHttpRequest(url, method, body, contentType, flag);
    }

    public static QHttpRequest create(String url, RequestMethod method, byte[] body, String contentType, boolean flag) {
        return a(url, method, body, contentType, flag);
    }
}
