package com.xiaomi.analytics;

import android.util.Log;

/** Stand-in for an analytics tracker: each event is one log line (tag "Analytics"). */
public class Tracker {
    private final String key;

    Tracker(String key) {
        this.key = key;
    }

    public void track(String eventKey, Action action, LogEvent.IdType idType) {
        Log.i("Analytics", "tracker=" + key + " event=" + eventKey + " idType=" + idType);
    }
}
