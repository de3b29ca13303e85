package com.xiaomi.gamecenter.sdk;

/** Stand-in for the sign-in service's exit callback type: 10001 means exit the game. */
public interface h_2 {
    void a(int code);
}
