package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Cocos engine helper: there is no separate game thread, so work runs on the main thread. */
public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        // Unlike the Cocos engine, which queues the runnable for its game thread, this runs it
        // later on the Android main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
