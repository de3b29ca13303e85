package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the game-center SDK enum DebugMode; only the constants the tree names. */
public enum DebugMode {
    ONLINE
}
