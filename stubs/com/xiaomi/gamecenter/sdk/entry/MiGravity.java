package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the game-center SDK enum MiGravity; only the constants the tree names. */
public enum MiGravity {
    MI_TOP_RIGHT
}
