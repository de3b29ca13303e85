/*
 * startReport and stopReport, both synchronized, swap the tick Runnable that runs report on the
 * private time_report thread. A replaced or stopped tick ends after its current run. report finds
 * the ms since the package's previous report through lastReportTimes and sends them with the last
 * good answer. It keeps each successful answer and maps its time left through stateFor. The
 * listener hears of a state, on the main thread, only when it changes.
 */
package app.zenvario.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.xiaomi.gamecenter.sdk.anti.MiAntiState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.anti.AntiStateManager;
import app.callback.ExitCallback;
import app.callback.LoginParams;
import sdk.zenvario.AntiStateListener;

/**
 * The time report: while a package is reported, sends the ms played since the previous report
 * now and every minute, and turns each answer's time left into a play-time state. The report a
 * stop sends closes the run, so the first report of the next start sends 0.
 */
public class OnlineReportControl implements ReportControl {
    private static final long INTERVAL = 60 * 1000;
    private static final long MINUTE = 60 * 1000;

    private final Context context;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The maps are keyed by package and written only on the report thread.
     */
    private final Map<String, PlayTimeInfo> lastAnswers = new ConcurrentHashMap<>();
    private final Map<String, Long> lastReportTimes = new ConcurrentHashMap<>();
    private final Map<String, MiAntiState> lastStates = new ConcurrentHashMap<>();
    private volatile String reportingPkg;
    private Runnable tick;

    public OnlineReportControl(Context context) {
        this.context = context.getApplicationContext();
        // Reports run on this dedicated thread, never on the caller's.
        HandlerThread thread = new HandlerThread("time_report");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public synchronized void startReport(final String pkg) {
        LoginParams params = AntiStateManager.getInstance().getGameParams();
        // Without a user, game parameters or app id nothing is reported; starting the package
        // already being reported is a no-op, so its minute timer is not reset.
        if (AntiStateManager.getInstance().getUserInfoProvider() == null || params == null || params.getAppId() == null
                || pkg.equals(reportingPkg)) {
            return;
        }
        // Removing the old tick first means switching packages never leaves two loops running.
        handler.removeCallbacks(tick);
        reportingPkg = pkg;
        tick = new Runnable() {
            @Override
            public void run() {
                report(pkg);
                synchronized (OnlineReportControl.this) {
                    // Only the current tick reschedules itself; a tick replaced or cleared while
                    // it ran stops here.
                    if (tick == this) {
                        handler.postDelayed(this, INTERVAL);
                    }
                }
            }
        };
        handler.post(tick);
    }

    @Override
    public synchronized void stopReport(boolean offlineOriginActive) {
        // Copied before clearing so the final report goes to the package that was running.
        final String pkg = reportingPkg;
        if (pkg == null) {
            return;
        }
        reportingPkg = null;
        handler.removeCallbacks(tick);
        tick = null;
        // Posted on the same thread, so it runs after any tick already queued and before a later
        // start's first report; dropping the time afterwards makes that report send 0.
        handler.post(() -> {
            report(pkg);
            lastReportTimes.remove(pkg);
        });
    }

    /**
     * Going offline stops whichever package is being reported, not only pkg.
     */
    public void setOnline(String pkg, boolean online) {
        if (online) {
            startReport(pkg);
        } else {
            stopReport(false);
        }
    }

    private void report(final String pkg) {
        AntiStateManager manager = AntiStateManager.getInstance();
        ExitCallback user = manager.getUserInfoProvider();
        long now = SystemClock.elapsedRealtime();
        // put returns the previous time, so the first report after a start gets null and sends 0;
        // with reports at 10 000 and 70 000 ms elapsed, the second sends 60 000.
        Long previous = lastReportTimes.put(pkg, now);
        final PlayTimeInfo answer = TimeReportRequest.sendTimeReport(context, lastAnswers.get(pkg), user,
                manager.getDeviceInfoProvider(), manager.getGameParams(), pkg, previous == null ? 0 : now - previous);
        // A failed or non-zero answer keeps the previous answer and state, but the report time has
        // already moved forward.
        if (answer == null || answer.getCode() != 0) {
            return;
        }
        lastAnswers.put(pkg, answer);
        // Stored records for this user and package are cleared only after a successful answer.
        AntiInfoStore.getInstance().deleteRecords(context, user, manager.getDeviceInfoProvider(), pkg);
        final MiAntiState state = stateFor(answer.getLeftMillis(), user != null && user.isVisitor());
        final AntiStateListener listener = manager.getStateController();
        // Only a change is announced, so the same warning is not repeated every minute; a null
        // state, over 20 minutes left, leaves the stored state as it was.
        if (state != null && state != lastStates.get(pkg) && listener != null) {
            lastStates.put(pkg, state);
            // The listener is called on the main thread, not on the report thread.
            mainHandler.post(() -> listener.onAntiStateChanged(pkg, state, answer));
        }
    }

    private static MiAntiState stateFor(long leftMillis, boolean visitor) {
        // Bounds are inclusive: exactly 300 000 ms left is the 5-minute state, 300 001 the
        // 10-minute one; zero or less splits on visitor.
        if (leftMillis <= 0) {
            return visitor ? MiAntiState.STATE_VISITOR_NO_TIME_LEFT : MiAntiState.STATE_NO_TIME_LEFT;
        } else if (leftMillis <= 5 * MINUTE) {
            return MiAntiState.STATE_5_MIN_LEFT;
        } else if (leftMillis <= 10 * MINUTE) {
            return MiAntiState.STATE_10_MIN_LEFT;
        } else if (leftMillis <= 20 * MINUTE) {
            return MiAntiState.STATE_20_MIN_LEFT;
        }
        return null;
    }
}
