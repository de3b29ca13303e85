package com.xiaomi.gamecenter.sdk.utils;

/** Replacement for the game-center SDK's account kinds; only the ordinal is used. */
public enum AccountType {
    APP, SYSTEM
}
