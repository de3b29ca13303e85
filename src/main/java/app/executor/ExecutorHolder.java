/*
 * Process-wide singleton holding one shared executor.
 */
package app.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One process-wide executor with a single daemon worker, so work runs in submission order.
 */
public class ExecutorHolder {
    private static final ExecutorHolder INSTANCE = new ExecutorHolder();
    /**
     * A daemon thread does not keep the process alive; if a task throws, the executor replaces the
     * dead worker and later tasks still run in order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sdk-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorHolder getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }
}
