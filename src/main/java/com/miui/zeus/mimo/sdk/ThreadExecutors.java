/*
 * One shared cached thread pool for background work.
 */
package com.miui.zeus.mimo.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 共享的后台线程池（守护线程）.
 */
public final class ThreadExecutors {
    /**
     * The cached pool creates threads on demand and reuses idle ones; these daemon threads, named
     * mimo-background, do not keep the JVM alive.
     */
    public static final Executor executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mimo-background");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadExecutors() {}
}
