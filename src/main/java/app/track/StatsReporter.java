/*
 * Turns page views, clicks, app opens and SDK process events into key-value maps and hands them to
 * the TrackManager singleton, which sends them through its OneTrack instance. init must run first:
 * it stores the app values in static fields and configures the tracker. ensureInit, which runs at
 * the start of every report task, then finishes setup once. Each report method queues a Runnable
 * on the shared executor, so the caller returns at once and the event's fields are read only when
 * the task runs. Every method and task here first passes its call to PatchHook and stops when the
 * hook reports it handled.
 */
package app.track;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.reportsdk.ReportType;
import com.xiaomi.gamecenter.sdk.b_2;
import com.xiaomi.gamecenter.sdk.log.d_2;
import com.xiaomi.gamecenter.sdk.log.f_2;
import com.xiaomi.gamecenter.sdk.log.i_2;
import com.xiaomi.gamecenter.sdk.utils.q_2;
import com.xiaomi.onetrack.OnMainThreadException;

import java.util.HashMap;

import app.executor.ExecutorHolder;
import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

/**
 * 打点统计
 */
public abstract class StatsReporter {

    /**
     * volatile because report tasks read it on executor threads after init writes it on the
     * caller's thread. It holds an empty string until init runs, so any report made before init
     * carries an empty client value.
     */
    private static volatile String client = "";
    private static String appId;
    private static String clientVersion;
    private static int versionCode;
    private static String language;
    private static Context appContext;
    /**
     * Read outside the lock in ensureInit and written inside it. volatile lets the unlocked check
     * see true once setup has finished.
     */
    private static volatile Boolean initialized = Boolean.valueOf(false);

    /**
     * 获取oaid
     */
    public static String getOaid() throws OnMainThreadException {
        // Static methods pass null as the target and true to the hook, while instance methods and
        // the anonymous runnables pass this and false.
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], null, null, true, 1060, new Class[0], String.class);
        if (invokeResult.handled) {
            return (String) invokeResult.result;
        }
        // Passes on OnMainThreadException from the tracker's getOAID. appContext stays null until
        // init runs.
        return TrackManager.getInstance().getOaid(appContext);
    }

    /**
     * Stores the values and configures the tracker; the rest of the setup runs lazily in
     * ensureInit on the first report.
     */
    public static void init(Context context, String gameAppId, String client, String clientVersion, int versionCode, String lang) {
        // The boxed versionCode and the Integer.TYPE entry describe the int parameter to the hook.
        if (PatchHook.invokeHook(new Object[]{context, gameAppId, client, clientVersion, new Integer(versionCode), lang}, null, null, true, 1059, new Class[]{Context.class, String.class, String.class, String.class, Integer.TYPE, String.class}, Void.TYPE).handled) {
            return;
        }
        // The application context is stored instead of the caller's, so this static field does not
        // keep an Activity alive past its life.
        appContext = context.getApplicationContext();
        StatsReporter.client = client;
        appId = gameAppId;
        StatsReporter.clientVersion = clientVersion;
        StatsReporter.versionCode = versionCode;
        language = lang;
        // Creates the tracker here, so TrackManager.track sends events from this point on. The
        // common properties and the dynamic provider are added only later, in ensureInit.
        TrackManager.getInstance().configure(appContext, gameAppId, "SDK_MI_SP_3.4.3");
    }

    public static void ensureInit() {
        if (PatchHook.invokeHook(new Object[0], null, null, true, 1061, new Class[0], Void.TYPE).handled) {
            return;
        }
        // Double-checked locking: the unlocked check keeps later reports from taking the class
        // lock. The second check, inside the lock, stops two threads that both saw false from
        // running setup twice.
        if (!initialized.booleanValue()) {
            synchronized (StatsReporter.class) {
                if (!initialized.booleanValue()) {
                    q_2.n(
                            appContext,
                            appId,
                            client,
                            clientVersion,
                            versionCode,
                            language
                    );
                    // A failed native library load is ignored, so setup goes on and initialized
                    // still becomes true.
                    try {
                        System.loadLibrary("msaoaidsec");
                    } catch (Throwable th) {
                    }
                    // Must come after configure from init, because registerDynamicProperties calls
                    // the tracker that configure created.
                    TrackManager.getInstance().init(appContext);
                    // Set last, so if any step above throws, the flag stays false and the next
                    // report tries setup again.
                    initialized = Boolean.valueOf(true);
                }
            }
        }
    }

    public static void setUserId(String userId) {
        if (PatchHook.invokeHook(new Object[]{userId}, null, null, true, 1062, new Class[]{String.class}, Void.TYPE).handled) {
            return;
        }
        // Null or empty ids are ignored, and the previous fuid stays in effect for later events.
        if (!TextUtils.isEmpty(userId)) {
            TrackManager.getInstance().setFuid(userId);
            q_2.q(userId);
        }
    }

    public static void setTrackId(String trackId) {
        if (PatchHook.invokeHook(new Object[]{trackId}, null, null, true, 1063, new Class[]{String.class}, Void.TYPE).handled) {
            return;
        }
        // Same rule as setUserId: an empty trackId leaves the current one in place.
        if (!TextUtils.isEmpty(trackId)) {
            TrackManager.getInstance().setTrackId(trackId);
            q_2.a(trackId);
        }
    }

    public static void reportPageView(final PageEvent event) {
        if (PatchHook.invokeHook(new Object[]{event}, null, null, true, 1065, new Class[]{PageEvent.class}, Void.TYPE).handled) {
            return;
        }
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (PatchHook.invokeHook(new Object[0], this, null, false, 1071, new Class[0], Void.TYPE).handled) {
                    return;
                }
                // Every task calls ensureInit first, so whichever report runs first pays for the
                // one-time setup on the executor thread rather than on the caller's thread.
                StatsReporter.ensureInit();
                // Only non-empty fields become keys. For example, with clientVersion empty and
                // fuid set to u1, the map gets fuid=u1 and no client_version key.
                HashMap diag = new HashMap();
                if (!TextUtils.isEmpty(event.clientVersion)) {
                    diag.put("client_version", event.clientVersion);
                }
                if (!TextUtils.isEmpty(event.fuid)) {
                    diag.put("fuid", event.fuid);
                }
                if (!TextUtils.isEmpty(event.trackId)) {
                    diag.put("track_id", event.trackId);
                }
                if (!TextUtils.isEmpty(event.extra)) {
                    diag.put("extra", event.extra);
                }
                if (!TextUtils.isEmpty(event.language)) {
                    diag.put("lang", event.language);
                }
                diag.put("ac", "gamesdkstat");
                if (!TextUtils.isEmpty(event.serviceVersion)) {
                    diag.put("sdk_service_version", event.serviceVersion);
                }
                if (!TextUtils.isEmpty(event.unionId)) {
                    diag.put("unionid", event.unionId);
                }
                if (!TextUtils.isEmpty(event.sessionId)) {
                    diag.put("sdk_sessionid", event.sessionId);
                }
                if (!TextUtils.isEmpty(event.curPageName)) {
                    diag.put("curpage_name", event.curPageName);
                }
                if (!TextUtils.isEmpty(event.curPageId)) {
                    diag.put("curpage_id", event.curPageId);
                }
                if (!TextUtils.isEmpty(event.curPageEventName)) {
                    diag.put("curpage_event_name", event.curPageEventName);
                }
                if (!TextUtils.isEmpty(event.curPageEventId)) {
                    diag.put("curpage_event_id", event.curPageEventId);
                }
                if (!TextUtils.isEmpty(event.curPageItemPos)) {
                    diag.put("curpage_item_pos", event.curPageItemPos);
                }
                if (!TextUtils.isEmpty(event.curPageEventLoginType)) {
                    diag.put("curpage_event_login_type", event.curPageEventLoginType);
                }
                if (!TextUtils.isEmpty(event.curPageEventPayType)) {
                    diag.put("curpage_event_pay_type", event.curPageEventPayType);
                }
                if (!TextUtils.isEmpty(event.curPageEventErrCode)) {
                    diag.put("curpage_event_err_code", event.curPageEventErrCode);
                }
                if (!TextUtils.isEmpty(event.curPageEventStrategyId)) {
                    diag.put("curpage_event_strategy_id", event.curPageEventStrategyId);
                }
                // client, ac and data_type go into every page-view map, whatever the event holds.
                diag.put("client", StatsReporter.client);
                diag.put("data_type", "0");
                // reportClick builds the same map; the two methods differ only in the event name
                // passed to track.
                TrackManager.getInstance().track("EVENT_PV", diag);
            }
        });
    }

    /**
     * Builds the same keys from the same PageEvent fields as reportPageView, and differs only in
     * tracking EVENT_CLICK.
     */
    public static void reportClick(final PageEvent event) {
        if (PatchHook.invokeHook(new Object[]{event}, null, null, true, 1064, new Class[]{PageEvent.class}, Void.TYPE).handled) {
            return;
        }
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (PatchHook.invokeHook(new Object[0], this, null, false, 1070, new Class[0], Void.TYPE).handled) {
                    return;
                }
                StatsReporter.ensureInit();
                HashMap diag = new HashMap();
                if (!TextUtils.isEmpty(event.clientVersion)) {
                    diag.put("client_version", event.clientVersion);
                }
                if (!TextUtils.isEmpty(event.fuid)) {
                    diag.put("fuid", event.fuid);
                }
                if (!TextUtils.isEmpty(event.trackId)) {
                    diag.put("track_id", event.trackId);
                }
                if (!TextUtils.isEmpty(event.extra)) {
                    diag.put("extra", event.extra);
                }
                if (!TextUtils.isEmpty(event.language)) {
                    diag.put("lang", event.language);
                }
                diag.put("ac", "gamesdkstat");
                if (!TextUtils.isEmpty(event.serviceVersion)) {
                    diag.put("sdk_service_version", event.serviceVersion);
                }
                if (!TextUtils.isEmpty(event.unionId)) {
                    diag.put("unionid", event.unionId);
                }
                if (!TextUtils.isEmpty(event.sessionId)) {
                    diag.put("sdk_sessionid", event.sessionId);
                }
                if (!TextUtils.isEmpty(event.curPageName)) {
                    diag.put("curpage_name", event.curPageName);
                }
                if (!TextUtils.isEmpty(event.curPageId)) {
                    diag.put("curpage_id", event.curPageId);
                }
                if (!TextUtils.isEmpty(event.curPageEventName)) {
                    diag.put("curpage_event_name", event.curPageEventName);
                }
                if (!TextUtils.isEmpty(event.curPageEventId)) {
                    diag.put("curpage_event_id", event.curPageEventId);
                }
                if (!TextUtils.isEmpty(event.curPageItemPos)) {
                    diag.put("curpage_item_pos", event.curPageItemPos);
                }
                if (!TextUtils.isEmpty(event.curPageEventLoginType)) {
                    diag.put("curpage_event_login_type", event.curPageEventLoginType);
                }
                if (!TextUtils.isEmpty(event.curPageEventPayType)) {
                    diag.put("curpage_event_pay_type", event.curPageEventPayType);
                }
                if (!TextUtils.isEmpty(event.curPageEventErrCode)) {
                    diag.put("curpage_event_err_code", event.curPageEventErrCode);
                }
                if (!TextUtils.isEmpty(event.curPageEventStrategyId)) {
                    diag.put("curpage_event_strategy_id", event.curPageEventStrategyId);
                }
                diag.put("client", StatsReporter.client);
                diag.put("data_type", "0");
                TrackManager.getInstance().track("EVENT_CLICK", diag);
            }
        });
    }

    /**
     * 上报打开事件
     */
    public static void reportOpen() {
        if (PatchHook.invokeHook(new Object[0], null, null, true, 1067, new Class[0], Void.TYPE).handled) {
            return;
        }
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (PatchHook.invokeHook(new Object[0], this, null, false, 1073, new Class[0], Void.TYPE).handled) {
                    return;
                }
                StatsReporter.ensureInit();
                HashMap diag = new HashMap();
                diag.put("client", StatsReporter.client);
                diag.put("ac", "bid522");
                diag.put("data_type", "0");
                // xmsdk_scene is 1 or 0 depending on the same b_2.r value that
                // TrackManager.configure logs and tests.
                diag.put("xmsdk_scene", b_2.r ? "1" : "0");
                TrackManager.getInstance().track("EVENT_OPEN", diag);
                q_2.m().p();
            }
        });
    }

    /**
     * 打点数据上报
     *
     * @param event 打点信息
     */
    public static void reportEvent(final SdkEvent event) {
        if (PatchHook.invokeHook(new Object[]{event}, null, null, true, 1066, new Class[]{SdkEvent.class}, Void.TYPE).handled) {
            return;
        }
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                if (PatchHook.invokeHook(new Object[0], this, null, false, 1072, new Class[0], Void.TYPE).handled) {
                    return;
                }
                StatsReporter.ensureInit();
                // Unlike the page maps, num is put even when it is 0, and eventType chooses the
                // tracked event name instead of becoming a key in the map.
                HashMap diag = new HashMap();
                if (!TextUtils.isEmpty(event.fuid)) {
                    diag.put("fuid", event.fuid);
                }
                if (!TextUtils.isEmpty(event.trackId)) {
                    diag.put("track_id", event.trackId);
                }
                if (!TextUtils.isEmpty(event.extra)) {
                    diag.put("extra", event.extra);
                }
                if (!TextUtils.isEmpty(event.gameSdkVersion)) {
                    diag.put("game_sdk_ver", event.gameSdkVersion);
                }
                if (!TextUtils.isEmpty(event.machineId)) {
                    diag.put("mid", event.machineId);
                }
                if (!TextUtils.isEmpty(event.step)) {
                    diag.put("step", event.step);
                }
                if (!TextUtils.isEmpty(event.exStack)) {
                    diag.put("ex_stack", event.exStack);
                }
                if (!TextUtils.isEmpty(event.orderId)) {
                    diag.put("order_id", event.orderId);
                }
                diag.put("client", StatsReporter.client);
                // num is boxed to Integer, so the map holds both String and Integer values.
                // TrackManager.track logs both kinds through append.
                diag.put("num", event.num);
                diag.put("ac", "xmsdk");
                diag.put("data_type", "0");
                // A null or empty eventType falls back to EVENT_LOGIN, the same as the builder's
                // default.
                if (!TextUtils.isEmpty(event.eventType)) {
                    TrackManager.getInstance().track(event.eventType, diag);
                } else {
                    TrackManager.getInstance().track("EVENT_LOGIN", diag);
                }
                // Logged after the track call, using the same event; see logEvent for the category
                // it is filed under.
                StatsReporter.logEvent(event);
                // Only the pay and update types get their own report type; every other type,
                // including null, is reported as login.
                if ("EVENT_PAY".equals(event.eventType)) {
                    q_2.m().r(ReportType.PAY, event.num, event.step, event.exStack);
                } else if ("EVENT_UPDATE".equals(event.eventType)) {
                    q_2.m().r(ReportType.UPDATE, event.num, event.step, event.exStack);
                } else {
                    q_2.m().r(ReportType.LOGIN, event.num, event.step, event.exStack);
                }
            }
        });
    }

    /**
     * Builds one string from a category, an ampersand and the text of an i_2 value, and passes it
     * to d_2. The i_2 value is made from the event type, a fixed tag, num and two f_2 values. The
     * category is pay only for EVENT_PAY and login for every other type.
     */
    private static void logEvent(SdkEvent event) {
        if (PatchHook.invokeHook(new Object[]{event}, null, null, true, 1068, new Class[]{SdkEvent.class}, Void.TYPE).handled) {
            return;
        }
        i_2 mlog = new i_2(
                event.eventType,
                "mioauthjar",
                event.num,
                f_2.c(),
                f_2.g()
        );
        // TextUtils.equals accepts a null eventType, and that case falls to login.
        String category = TextUtils.equals(event.eventType, "EVENT_PAY") ? "pay" : "login";
        d_2.a().k(f_2.c(), "", category + "&" + mlog.a().toString());
    }
}
