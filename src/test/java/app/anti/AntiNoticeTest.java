/*
 * Checks what the user sees for each anti-addiction state: the blocking alert when no time is
 * left, marquee broadcasts, the visitor limit, toasts sent through ToastHandler, the play-time
 * span from PlayTimeTracker, and the rules in AntiPolicyChecker. State changes go into a
 * ZenvaRioNotifier or the controller from AntiStateManager. Their effects come back as
 * started-activity intents, broadcast intents or a finished activity, read from Robolectric
 * shadows. The tests share static SDK state such as SdkConfig fields and the whitelist, so each
 * one sets the values it relies on.
 */
package app.anti;

import static app.anti.AntiTestSupport.signIn;
import static app.anti.AntiTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.LinearLayout;

import com.xiaomi.gamecenter.sdk.SdkContext;
import com.xiaomi.gamecenter.sdk.anti.MiAntiState;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callback.ExitCallback;
import app.dialog.AntiManager;
import app.dialog.MiAntiAlertActivity;
import app.executor.ExecutorHolder;
import app.zenvario.report.PlayTimeInfo;
import app.zenvario.report.ResultParcel;
import sdk.zenvario.AntiStateListener;
import sdk.zenvario.PlayTimeTracker;
import sdk.zenvario.SdkConfig;
import sdk.zenvario.SdkFacade;
import sdk.zenvario.ZenvaRioNotifier;
import toast.ToastHandler;

@RunWith(RobolectricTestRunner.class)
public class AntiNoticeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the play-time info passed with a state change; 5400000 ms is 90 minutes, the number
     * the alert text must contain.
     */
    private static PlayTimeInfo limit(String pkg, long totalMillis) {
        PlayTimeInfo info = new PlayTimeInfo(pkg);
        info.setTotalMillis(totalMillis);
        return info;
    }

    /**
     * Only broadcasts whose action is the app package plus .jar.mifloat.message count as marquees;
     * all other broadcasts are left out.
     */
    private List<Intent> marquees() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> (app.getPackageName() + ".jar.mifloat.message").equals(i.getAction()))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void noTimeLeftOpensTheBlockingAlert() {
        // The alert manager keeps the first context it is given; this test's application is that one.
        AntiManager.getInstance().init(app);
        new ZenvaRioNotifier(app, null).onAntiStateChanged("p", MiAntiState.STATE_NO_TIME_LEFT, limit("p", 5400000));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(MiAntiAlertActivity.class.getName(), alert.getComponent().getClassName());
        // clickType 2 is the blocking kind: back does nothing and the button ends the process,
        // while clickType 1 below only closes the alert.
        assertEquals(2, alert.getIntExtra("clickType", 0));
        assertEquals(SdkConfig.restHint, alert.getStringExtra("okText"));
        assertTrue(alert.getStringExtra("content").contains("90"));
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<MiAntiAlertActivity> controller = Robolectric.buildActivity(MiAntiAlertActivity.class, alert).setup();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // The button is found by position, as the fourth child of the root layout under
        // android.R.id.content, so reordering the alert layout breaks this lookup.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(3).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A hand-built closable alert with clickType 1 and its own ok text.
        Intent gentle = new Intent(app, MiAntiAlertActivity.class).putExtra("clickType", 1).putExtra("okText", "OK");
        MiAntiAlertActivity closable = Robolectric.buildActivity(MiAntiAlertActivity.class, gentle).setup().get();
        ((LinearLayout) ((android.view.ViewGroup) closable.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
        assertTrue(closable.isFinishing());
    }

    /**
     * The count-down is queued behind whatever the notifier already put on the shared executor, so
     * a fired latch means that earlier work has been reached.
     */
    private static void flushExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorHolder.getInstance().getExecutor().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void marqueesAndVisitorLimitNeedTheGameInForeground() throws Exception {
        // A one-element array lets the supplier given to initialize see the later change to the
        // visitor flag.
        boolean[] visitor = {true};
        SdkFacade.initialize(app, "SDK_MI_SP_3.4.3", () -> visitor[0]);
        AntiStateListener notifier = AntiStateManager.getInstance().getStateController();
        // No game activity is in the foreground yet, so this warning sends no marquee.
        notifier.onAntiStateChanged("p", MiAntiState.STATE_20_MIN_LEFT, limit("p", 5400000));
        assertTrue(marquees().isEmpty());

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // 22 * 3600 * 1000 ms after midnight is 22:00, the time the marquee text must contain.
        SdkConfig.nightStartTime = 22 * 3600 * 1000L;
        notifier.onAntiStateChanged("p", MiAntiState.STATE_10_MIN_TO_10_PM, limit("p", 5400000));
        Intent marquee = marquees().get(0);
        assertEquals("marquee_message", marquee.getStringExtra("broadcast_type"));
        // The payload is under the extra key spelled broadcast_messgae; it goes through v_2.b
        // before being parsed as JSON.
        JSONObject message = new JSONObject(new String(v_2.b(marquee.getStringExtra("broadcast_messgae"))));
        String url = message.getJSONObject("marqueeMsg").getString("url");
        assertTrue(Uri.parse(url).getQueryParameter("content").contains("22:00"));

        AntiStateManager.getInstance().setStateSource(new ResultParcel(5, limit("p", 1)));
        notifier.onAntiStateChanged("p", MiAntiState.STATE_VISITOR_NO_TIME_LEFT, limit("p", 1));
        // While the supplier answers true, the visitor no-time notice leaves the game running.
        flushExecutor();
        assertFalse(game.get().isFinishing());
        // After the supplier answers false, the same notice finishes the game activity and kills
        // the process.
        visitor[0] = false;
        notifier.onAntiStateChanged("p", MiAntiState.STATE_VISITOR_NO_TIME_LEFT, limit("p", 1));
        flushExecutor();
        assertTrue(game.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void toastsShowTheirTexts() {
        SdkContext.setAppContext(app);
        ToastHandler.init(app);
        ToastHandler handler = ToastHandler.getInstance();
        // Messages 18 and 20 carry the context as obj and show fixed texts; message 21 shows its
        // obj as the text.
        handler.sendMessage(handler.obtainMessage(18, app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("链接无效", ShadowToast.getTextOfLatestToast());
        handler.sendMessage(handler.obtainMessage(20, app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        handler.sendMessage(handler.obtainMessage(21, "hi"));
        // A null text with 21 and message 19 show nothing: only three toasts appear in all, the
        // last one being hi.
        handler.sendMessage(handler.obtainMessage(21, null));
        handler.sendMessage(handler.obtainMessage(19, app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void playTimeIsTheLastForegroundSpan() {
        SdkConfig.lastPlayTime = -1;
        // Going to the background without ever going to the foreground leaves -1 unchanged.
        PlayTimeTracker.getInstance().onBackground();
        assertEquals(-1, SdkConfig.lastPlayTime);
        PlayTimeTracker.getInstance().onForeground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // A second onForeground does not restart the span, so 5 s plus 5 s counted from the first
        // call gives 10000 ms.
        PlayTimeTracker.getInstance().onForeground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        PlayTimeTracker.getInstance().onBackground();
        assertEquals(10000, SdkConfig.lastPlayTime);
    }

    @Test
    public void policyRestrictsOnlyUnverifiedUsersWhileEnabled() {
        AntiPolicyChecker checker = new AntiPolicyChecker(app);
        // With anti-addiction off, even an unverified user's package is allowed.
        SdkConfig.antiAddictionEnabled = false;
        signIn(user(), "12345", "p");
        assertTrue(checker.isAllowed("p"));
        SdkConfig.antiAddictionEnabled = true;
        assertFalse(checker.isAllowed("p"));
        SdkFacade.addWhitelist("p");
        assertTrue(checker.isAllowed("p"));
        SdkFacade.removeWhitelist("p");
        // A missing user, or one whose first constructor argument is empty, is not restricted.
        SdkFacade.setUserInfoProvider(null);
        assertTrue(checker.isAllowed("p"));
        SdkFacade.setUserInfoProvider(new ExitCallback("", "o", "s"));
        assertTrue(checker.isAllowed("p"));
        ExitCallback verified = user();
        verified.setVerified(true);
        SdkFacade.setUserInfoProvider(verified);
        assertTrue(checker.isAllowed("p"));
        // Resets the static switch so later tests start with it off.
        SdkConfig.antiAddictionEnabled = false;
    }
}
