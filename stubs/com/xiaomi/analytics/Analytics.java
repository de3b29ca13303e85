package com.xiaomi.analytics;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the analytics SDK: no network, one tracker per key. */
public class Analytics {
    private static Analytics instance;
    private static boolean updateEnable;
    private final Map<String, Tracker> trackers = new ConcurrentHashMap<>();

    public static void setUpdateEnable(boolean enable) {
        updateEnable = enable;
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public Tracker getTracker(String key) {
        return trackers.computeIfAbsent(key, Tracker::new);
    }
}
