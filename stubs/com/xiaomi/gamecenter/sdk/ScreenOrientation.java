package com.xiaomi.gamecenter.sdk;

/** Stand-in for the game-center SDK enum ScreenOrientation; only the constants the tree names. */
public enum ScreenOrientation {
    vertical
}
