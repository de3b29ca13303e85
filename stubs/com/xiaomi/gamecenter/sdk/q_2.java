package com.xiaomi.gamecenter.sdk;

/** Stand-in for the game-center SDK's version gate: answers the version the parcels compare with. */
public class q_2 {
    public static int a() {
        return 6010100;
    }
}
