/*
 * Provides two shared executors, created eagerly when the class loads: a background thread pool
 * for general tasks and a single-thread scheduler for timed work. Pool sizes come from the
 * processor count at that moment. Each executor has its own thread factory, which sets the thread
 * names and priorities.
 */
package app.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一线程池管理.
 */
public abstract class ThreadPools {

    // 空闲线程保持时间（秒）
    private static final int KEEP_ALIVE = 1;

    // 、可以并发的线程数目
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * The floor is 4 threads: 2 CPUs give 4, and 8 CPUs give 8.
     */
    private static final int minPoolSize = cpuCount < 4 ? 4 : cpuCount;
    /**
     * With minPoolSize 4, the core size is 5 and the maximum is 9.
     */
    private static final int corePoolSize = minPoolSize + 1;
    /**
     * Because the queue passed below is unbounded, a ThreadPoolExecutor queues new tasks once the
     * core threads are busy instead of starting extra threads. Threads beyond the core size
     * therefore only appear if the queue rejects a task.
     */
    private static final int maxPoolSize = minPoolSize * 2 + 1;
    private static final ThreadFactory backgroundFactory = new ThreadFactory() {
        // Starts at 1, so the threads are named BackgroundThread-1, BackgroundThread-2, and so on,
        // in order of creation.
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BackgroundThread-" + threadCounter.getAndIncrement());
            // NORM_PRIORITY + 2 is 7, which ranks background threads above default-priority
            // threads.
            thread.setPriority(Thread.NORM_PRIORITY + 2);
            return thread;
        }
    };

    /**
     * 后台任务线程池
     */
    public static final ExecutorService backgroundExecutor = new ThreadPoolExecutor(corePoolSize,
            maxPoolSize, KEEP_ALIVE, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), backgroundFactory);

    private static final ThreadFactory workingThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The name is fixed, since the scheduler runs its tasks on a single thread;
            // MIN_PRIORITY makes that thread yield to most other work.
            Thread thread = new Thread(r, "WorkingThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };
    /**
     * 用于处理定时任务的单线程调度器，线程优先级最低
     */
    public static final ScheduledExecutorService workingScheduler = Executors.newSingleThreadScheduledExecutor(
            workingThreadFactory);


}
