package com.xiaomi.gamecenter.sdk;

/** Stand-in for the game-center SDK enum PayMode; only the constants the tree names. */
public enum PayMode {
    custom
}
