package app.hotfix;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundTaskRunner {
    private static android.os.Handler handler;
    private static volatile BackgroundTaskRunner instance;
    private static HandlerThread thread;

    private BackgroundTaskRunner() {
    }

    /**
     * Double-checked lazy start of one HandlerThread, created only on first call; the instance is
     * volatile, so a thread that sees it also sees the handler.
     */
    public static BackgroundTaskRunner getInstance() {
        if (instance == null) {
            synchronized (BackgroundTaskRunner.class) {
                if (instance == null) {
                    if (thread == null) {
                        thread = new HandlerThread("backgroundtask");
                    }
                    // The thread must be started before getLooper, which waits for the looper to
                    // exist.
                    thread.start();
                    handler = new Handler(thread.getLooper());
                    instance = new BackgroundTaskRunner();
                }
            }
        }
        return instance;
    }

    /**
     * Tasks run one after another on that single background thread.
     */
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
