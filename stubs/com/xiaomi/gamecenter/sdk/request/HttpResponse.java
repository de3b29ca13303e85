package com.xiaomi.gamecenter.sdk.request;

/** Stand-in: the response b_2 under its readable names. */
public class HttpResponse extends b_2 {
    HttpResponse(int status, byte[] body) {
        super(status, body);
    }

    public int getStatusCode() {
        return status;
    }

    public byte[] getBody() {
        return body;
    }
}
