package com.xiaomi.gamecenter.sdk;

/** Stand-in for the game-center SDK enum MiAppType; only the constants the tree names. */
public enum MiAppType {
    offline
}
