/*
 * Singleton that times one foreground span at a time with the elapsed-realtime clock, which keeps
 * counting during deep sleep and ignores wall-clock changes.
 */
package sdk.zenvario;

import android.os.SystemClock;

/**
 * Measures foreground spans; the length of the last one goes to SdkConfig.lastPlayTime.
 */
public class PlayTimeTracker {
    private static final PlayTimeTracker INSTANCE = new PlayTimeTracker();
    /**
     * -1 means no span is open; any non-negative value is the start of the open span.
     */
    private long spanStart = -1;

    public static PlayTimeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onForeground() {
        // A repeated foreground call keeps the first start, so a second onForeground does not
        // reset the span.
        if (spanStart < 0) {
            spanStart = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void onBackground() {
        if (spanStart >= 0) {
            // Example: foreground at 10000 ms and background at 70000 ms stores 60000. A
            // background call with no open span leaves the previous value in place.
            SdkConfig.lastPlayTime = SystemClock.elapsedRealtime() - spanStart;
            spanStart = -1;
        }
    }
}
