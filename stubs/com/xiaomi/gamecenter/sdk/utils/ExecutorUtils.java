package com.xiaomi.gamecenter.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Replacement for the game-center SDK's executor: one process-wide daemon worker thread. */
public class ExecutorUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sdk-image-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getExecutorService() {
        return EXECUTOR;
    }
}
