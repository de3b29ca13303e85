/*
 * Drives a periodic heartbeat for the package currently being played. startReport records
 * reportingPkg and queues an online message on a private HandlerThread; handleMessage turns each
 * message into an OnlineTask or OfflineTask on a cached thread pool, and both call
 * HeartBeatRequest.sendHeartBeat. A successful response is kept in responses under the package
 * name and goes back as the previous heartbeat on the next request, and OnlineTask decides whether
 * the next step is a timed tick or a delayed online retry. stopReport clears reportingPkg and
 * pending messages, first queuing one final offline report when a tick is pending and a response
 * is held. Every method first offers its arguments to PatchHook.invokeHook and returns its result
 * when handled.
 */
package app.zenvario.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.log.g_2;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.anti.AntiStateManager;
import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.callback.LoginParams;
import sdk.zenvario.SdkFacade;

public class HeartBeatReporter implements Handler.Callback, ReportControl {
    private static final String TAG = "HeartBeatReporter";

    /**
     * These message codes are also passed as heartBeatType and become heartbeatType in the request
     * body (0 offline, 1 online, 2 tick), so renumbering them changes what the server receives.
     */
    private static final int WHAT_OFFLINE_REPORT = 0;
    private static final int WHAT_ONLINE_REPORT = 1;
    private static final int WHAT_TICK_REPORT = 2;
    /**
     * Base gap between heartbeats in milliseconds (five minutes); each scheduling adds 0 to 59999
     * ms of random delay on top.
     */
    public static int heartBeatInterval = 5 * 60 * 1000;

    private Context context;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Last successful response per package, read and written by pool threads. A stored entry is
     * also what lets stopHeartBeat send a final offline report.
     */
    private final ConcurrentHashMap<String, PlayTimeInfo> responses = new ConcurrentHashMap<>();

    private Handler mainHandler;
    private Handler workHandler;
    /**
     * Set only between startReport and stopReport; handleMessage drops online and tick messages
     * while it is empty, which ends the cycle even for a message already being dispatched.
     */
    private volatile String reportingPkg;
    private Random random = new Random();
    private HandlerThread thread;

    /**
     * Must be true before startReport or stopReport do anything; while false both only log and
     * return.
     */
    public static boolean reportSwitch;

    @Override
    public void startReport(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg}, this, null, false, 450, new Class[]{String.class}, void.class).handled) {
            return;
        }
        if (!reportSwitch) {
            g_2.h(TAG, "startReport: REPORT_SWITCH not opened " + reportSwitch);
            return;
        }
        // Reporting needs game params with an app id and a user info provider; without either,
        // reportingPkg stays unchanged and nothing is queued.
        LoginParams loginParams = AntiStateManager.getInstance().getGameParams();
        if (loginParams == null || loginParams.getAppId() == null) {
            return;
        }
        if (AntiStateManager.getInstance().getUserInfoProvider() == null) {
            return;
        }

        reportingPkg = pkg;
        g_2.h(TAG, reportingPkg + " startReport");
        reportOnline(pkg);
    }

    @Override
    public void stopReport(boolean offlineOriginActive) {
        if (PatchHook.invokeHook(new Object[]{new Byte(offlineOriginActive ? (byte) 1 : (byte) 0)}, this, null, false, 451,
                new Class[]{boolean.class}, void.class).handled) {
            return;
        }
        if (!reportSwitch) {
            g_2.h(TAG, "stopReport: REPORT_SWITCH not opened " + reportSwitch);
            return;
        }
        if (AntiStateManager.getInstance().getUserInfoProvider() == null) {
            return;
        }

        g_2.h(TAG, reportingPkg + " stopReport");
        // 停止心跳，并发送最后一次离线上报
        stopHeartBeat(offlineOriginActive, true);
    }

    public HeartBeatReporter(Context context) {
        this.context = context.getApplicationContext();
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        // handleMessage runs on the thread started above for every message sent through
        // workHandler.
        workHandler = new Handler(thread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    private int checkResult(PlayTimeInfo info) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{info}, this, null, false, 455, new Class[]{PlayTimeInfo.class}, int.class);
        if (hookResult.handled) {
            return (Integer) hookResult.result;
        }
        // Code 0 maps to 0 and anything else to 2, which OnlineTask reads as a signal to stop
        // ticking.
        int code = info.getCode();
        if (code == 0) {
            return 0;
        } else {
            g_2.h(TAG, "heart beat got : " + info.getCode());
            return 2;
        }
    }

    /**
     * 实时防沉迷心跳上报
     */
    private PlayTimeInfo requestHeartBeat(int heartBeatType, PlayTimeInfo lastHeartBeat, String packageName, boolean listCollent) {
        InvokeResult hookResult = PatchHook.invokeHook(
                new Object[]{new Integer(heartBeatType), lastHeartBeat, packageName, new Byte(listCollent ? (byte) 1 : (byte) 0)},
                this, null, false, 460,
                new Class[]{int.class, PlayTimeInfo.class, String.class, boolean.class}, PlayTimeInfo.class);
        if (hookResult.handled) {
            return (PlayTimeInfo) hookResult.result;
        }
        g_2.e(TAG, "heartBeat: " + heartBeatType + "  " + packageName);
        // Returns null when the request fails or the HTTP status is not 200; OnlineTask decides
        // what to schedule in that case.
        return HeartBeatRequest.sendHeartBeat(context, heartBeatType, lastHeartBeat, SdkFacade.getUserInfoProvider(), AntiStateManager.getInstance().getDeviceInfoProvider(), SdkFacade.getGameParams(), packageName);
    }

    private void scheduleTick(String packageName, long delayMill) {
        if (PatchHook.invokeHook(new Object[]{packageName, new Long(delayMill)}, this, null, false, 459,
                new Class[]{String.class, long.class}, void.class).handled) {
            return;
        }
        // Removing first keeps at most one tick pending, so rescheduling moves the tick rather
        // than adding a second one.
        workHandler.removeMessages(WHAT_TICK_REPORT);
        Message tick = workHandler.obtainMessage(WHAT_TICK_REPORT);
        tick.obj = packageName;
        workHandler.sendMessageDelayed(tick, delayMill);
        g_2.c(TAG, packageName + " heartBeat after " + delayMill);
    }

    private void stopHeartBeat(boolean offlineOriginActive, boolean sendLast) {
        if (PatchHook.invokeHook(new Object[]{new Byte(offlineOriginActive ? (byte) 1 : (byte) 0), new Byte(sendLast ? (byte) 1 : (byte) 0)},
                this, null, false, 452, new Class[]{boolean.class, boolean.class}, void.class).handled) {
            return;
        }
        // A pending tick means the cycle is running; only then, and only with a stored response,
        // is a final offline message queued. The package goes into obj because reportingPkg is
        // cleared below before the message is handled.
        if (sendLast && !TextUtils.isEmpty(reportingPkg) && workHandler.hasMessages(WHAT_TICK_REPORT)) {
            PlayTimeInfo playTimeInfo = responses.get(reportingPkg);
            if (playTimeInfo != null) {
                Message message = workHandler.obtainMessage(WHAT_OFFLINE_REPORT);
                message.arg1 = offlineOriginActive ? 1 : 0;
                message.obj = reportingPkg;
                message.sendToTarget();
                g_2.h(TAG, " send HEART_BEAT_OFFLINE");
            } else {
                responses.remove(reportingPkg);
                g_2.h(TAG, "no success report, do not send last");
            }
        }
        // Only tick and online messages are removed, so an offline message queued above is still
        // delivered.
        workHandler.removeMessages(WHAT_TICK_REPORT);
        workHandler.removeMessages(WHAT_ONLINE_REPORT);
        reportingPkg = null;
    }

    private void reportOnline(String packageName) {
        if (PatchHook.invokeHook(new Object[]{packageName}, this, null, false, 456, new Class[]{String.class}, void.class).handled) {
            return;
        }
        // Sent without delay, replacing any pending delayed online retry.
        workHandler.removeMessages(WHAT_ONLINE_REPORT);
        Message tick = workHandler.obtainMessage(WHAT_ONLINE_REPORT);
        tick.obj = packageName;
        workHandler.sendMessage(tick);
        g_2.c(TAG, packageName + " report online ");
    }

    private void scheduleOnlineDelayed(String packageName) {
        if (PatchHook.invokeHook(new Object[]{packageName}, this, null, false, 457, new Class[]{String.class}, void.class).handled) {
            return;
        }
        // With the default interval the delay falls between 300000 and 359999 ms.
        int delay = heartBeatInterval + random.nextInt(60 * 1000);
        workHandler.removeMessages(WHAT_ONLINE_REPORT);
        Message tick = workHandler.obtainMessage(WHAT_ONLINE_REPORT);
        tick.obj = packageName;
        workHandler.sendMessageDelayed(tick, delay);
        g_2.c(TAG, packageName + " report online delay " + delay);
    }

    private void scheduleTickReport(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg}, this, null, false, 458, new Class[]{String.class}, void.class).handled) {
            return;
        }
        scheduleTick(pkg, heartBeatInterval + random.nextInt(60 * 1000));
    }

    @Override
    public boolean handleMessage(Message msg) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{msg}, this, null, false, 454, new Class[]{Message.class}, boolean.class);
        if (hookResult.handled) {
            return (Boolean) hookResult.result;
        }
        String pkg = (String) msg.obj;
        switch (msg.what) {
            case WHAT_OFFLINE_REPORT:
                g_2.h(TAG, pkg + " send offline message!");
                // Offline reports are not gated on reportingPkg, since stopHeartBeat has already
                // cleared it by the time this runs.
                executor.execute(new OfflineTask(pkg, msg.arg1 == 1));
                break;
            case WHAT_ONLINE_REPORT:
                if (TextUtils.isEmpty(reportingPkg)) {
                    return true;
                }
                g_2.h(TAG, pkg + " send online message!");
                executor.execute(new OnlineTask(pkg, WHAT_ONLINE_REPORT));
                break;
            case WHAT_TICK_REPORT:
                if (TextUtils.isEmpty(reportingPkg)) {
                    return true;
                }
                g_2.h(TAG, pkg + " send tick message!");
                executor.execute(new OnlineTask(pkg, WHAT_TICK_REPORT));
                break;
        }
        return true;
    }

    /**
     * Sends the final heartbeat, type 0, for pkg, carrying the flag taken from the message's arg1.
     */
    public class OfflineTask implements Runnable {

        private String pkg;
        private boolean offline;

        public OfflineTask(String pkg, boolean offline) {
            this.pkg = pkg;
            this.offline = offline;
        }

        @Override
        public void run() {
            if (PatchHook.invokeHook(new Object[0], this, null, false, 466, new Class[0], void.class).handled) {
                return;
            }
            // 没有游戏参数时不上报
            LoginParams callback = SdkFacade.getGameParams();
            if (callback == null) {
                return;
            }
            // The stored response, possibly null, supplies lastServerTimeStamp. It is removed
            // before the request, so the entry is gone whatever the outcome and a later start
            // begins without it.
            PlayTimeInfo lastHeartBeat = responses.get(pkg);
            responses.remove(pkg);
            requestHeartBeat(WHAT_OFFLINE_REPORT, lastHeartBeat, pkg, offline);
        }
    }

    /**
     * Sends an online or tick heartbeat and then schedules the next step from the outcome.
     */
    public class OnlineTask implements Runnable {

        private String reportKey;
        private int reportType;

        public OnlineTask(String reportKey, int reportType) {
            this.reportKey = reportKey;
            this.reportType = reportType;
        }

        @Override
        public void run() {
            if (PatchHook.invokeHook(new Object[0], this, null, false, 465, new Class[0], void.class).handled) {
                return;
            }
            // 没有游戏参数时不上报
            LoginParams callback = SdkFacade.getGameParams();
            if (callback == null) {
                return;
            }

            g_2.c(TAG, reportKey + " send report");
            // The previous response for this key supplies lastServerTimeStamp, or 0 when none is
            // stored.
            PlayTimeInfo response = requestHeartBeat(reportType, responses.get(reportKey), reportKey, false);
            if (response != null) {
                // success
                responses.put(reportKey, response);

                // A non-zero server code ends the cycle: no tick is scheduled, so nothing more is
                // sent until startReport queues a new online report.
                int check = checkResult(response);
                if (check != 2) {
                    scheduleTickReport(reportKey);
                }
            } else {
                // On failure, a stored response with code 0 keeps the tick rhythm; otherwise an
                // online report is retried in the same five-to-six-minute window. The entry is
                // then removed, so a second failure in a row falls through to the online retry.
                PlayTimeInfo playTimeInfo = responses.get(reportKey);
                if (playTimeInfo != null && playTimeInfo.getCode() == 0) {
                    scheduleTickReport(reportKey);
                } else {
                    scheduleOnlineDelayed(reportKey);
                }
                responses.remove(reportKey);
            }
        }
    }

}
