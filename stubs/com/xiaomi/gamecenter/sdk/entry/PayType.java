package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the game-center SDK enum PayType; the tree names no constant. */
public enum PayType {
}
