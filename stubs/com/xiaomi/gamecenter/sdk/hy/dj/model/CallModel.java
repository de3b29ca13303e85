package com.xiaomi.gamecenter.sdk.hy.dj.model;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pay.result.PayResultReporter;

/** Stand-in for the purchase API's registry of the games' pay-result listeners. */
public class CallModel {
    private static final Map<Long, PayResultReporter> listeners = new ConcurrentHashMap<>();

    /** The purchase API's side: keeps the game's listener for this call. */
    public static void register(long callId, PayResultReporter reporter) {
        listeners.put(callId, reporter);
    }

    /** The listener of this call, or one that logs when none is registered. */
    public static PayResultReporter a(long callId) {
        PayResultReporter reporter = listeners.get(callId);
        return reporter != null ? reporter : new PayResultReporter() {
            public void reportResult(String purchaseInfo) {
                Log.i("CallModel", "paid " + purchaseInfo);
            }

            public void reportError(int code, String message) {
                Log.i("CallModel", "error " + code + " " + message);
            }
        };
    }
}
