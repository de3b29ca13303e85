package com.xiaomi.gamecenter.sdk.request;

/** Stand-in: the response b_2 under a third name; the executor always builds this one. */
public class RequestResult extends HttpResponse {
    RequestResult(int status, byte[] body) {
        super(status, body);
    }

    public byte[] getData() {
        return body;
    }
}
