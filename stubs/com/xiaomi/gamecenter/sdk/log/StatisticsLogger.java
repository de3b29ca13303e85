package com.xiaomi.gamecenter.sdk.log;

import android.util.Log;

/** Replacement for the game-center SDK's statistics log: one log line per report. */
public class StatisticsLogger {
    private static final StatisticsLogger INSTANCE = new StatisticsLogger();

    public static StatisticsLogger getInstance() {
        return INSTANCE;
    }

    public void report(String source, String type) {
        Log.i("StatisticsLogger", "source=" + source + " type=" + type);
    }
}
