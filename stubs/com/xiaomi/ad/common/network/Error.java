package com.xiaomi.ad.common.network;

/** Replacement for the ad SDK's request errors, each with its own code. */
public enum Error {
    NULL_RESPONSE(-1),
    INVALID_RESPONSE(-2),
    EXCEPTION(-3);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
