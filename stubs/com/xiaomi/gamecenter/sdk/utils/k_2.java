package com.xiaomi.gamecenter.sdk.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** Replacement for the game-center SDK's background executor. */
public class k_2 {
    public static Executor b() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
