package com.xiaomi.gamecenter.sdk.log;

import android.util.Log;

/** Replacement for the game-center SDK's event log: one log line per entry. */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public void k(String session, String extra, String msg) {
        Log.i("EventLog", session + " " + extra + " " + msg);
    }
}
