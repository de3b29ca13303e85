package com.xiaomi.gamecenter.sdk.request;

/** Replacement for the game-center SDK's response: status and body bytes. */
public class b_2 {
    final int status;
    final byte[] body;

    b_2(int status, byte[] body) {
        this.status = status;
        this.body = body;
    }

    /** The body; empty for an empty body, null when there was no stream. */
    public byte[] a() {
        return body;
    }

    /** The HTTP status. */
    public int b() {
        return status;
    }

    @Override
    public String toString() {
        return "status=" + status + " bytes=" + (body == null ? "null" : String.valueOf(body.length));
    }
}
