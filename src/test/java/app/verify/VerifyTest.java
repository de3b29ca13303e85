/*
 * Robolectric tests for the real-name verification flow. VerifyHelper asks StandInServer for a
 * user's verify status and stores the result in SdkFacade. It then either reports through the l_2
 * callback or opens MiVerifyActivity, whose VerifyWebFragment reports the final outcome later.
 * Each callback method appends one word to outcomes, so every test clears that list and compares
 * the exact sequence it expects. The callback list in VerifyHelper is static, so setUp clears it
 * and tests wait for background requests by idling the main looper.
 */
package app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.l_2;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.q_2;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.AccountSession;
import app.request.AccountCache;
import app.track.StatsReporter;
import lifecycle.ActivityTracker;
import app.notice2.ResourceLookup;
import sdk.zenvario.SdkConfig;
import sdk.zenvario.SdkFacade;
import standin.StandInServer;
import verify.VerifyWebFragment;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    private Application app;
    private Activity activity;
    /**
     * Outcome words in call order; tests compare whole lists, so a missing, extra or repeated
     * outcome fails them.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Maps each callback method to one word: a() to answer, b() to cancel, onSuccess() to success.
     */
    private final l_2 callback = new l_2() {
        public void a() { outcomes.add("answer"); }
        public void b() { outcomes.add("cancel"); }
        public void onSuccess() { outcomes.add("success"); }
    };

    @Before
    public void setUp() {
        // Started first so that the SDK set-up below and every verify request reach it.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        SdkFacade.initialize(app, "SDK_MI_SP_3.4.3", () -> true);
        StatsReporter.init(app, "12345", "c1", "1.0", 1, "zh");
        // The tracker follows the first test's application; an activity it still holds from an
        // earlier test must not be taken for this test's screen.
        Activity earlier = ActivityTracker.getInstance().getCurrentActivity();
        if (earlier != null) {
            ActivityTracker.getInstance().onActivityPaused(earlier);
        }
        // Built through setup() so the activity is resumed and can start other activities, whose
        // intents are then read from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        f_2.B().U(activity);
        f_2.B().R(activity, (code, account) -> { });
        // The list is static and keeps entries between tests, so it is emptied before each one.
        VerifyHelper.clearCallbacks();
    }

    /**
     * Idles the main looper up to 500 times with 10 ms sleeps, about five seconds in all, and
     * leaves early once count outcomes have arrived. The final equality also fails when more
     * outcomes than expected have arrived by then.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && outcomes.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, outcomes.size());
    }

    /**
     * Runs one startVerify for fuid and waits for two outcomes. A code of 0 leaves the server's
     * answer for fuid unset, which is used together with failNext. Returns the next activity
     * started from activity, or null when no screen opened.
     */
    private Intent verify(String fuid, int code, String actionType) throws InterruptedException {
        if (code != 0) {
            StandInServer.setVerifyCode(fuid, code);
        }
        // Provider and game params are cleared so the assertions see only what this call stored.
        SdkFacade.setUserInfoProvider(null);
        SdkFacade.setGameParams(null);
        outcomes.clear();
        new VerifyHelper(activity, "12345", actionType, fuid, "sess", "open").startVerify(callback);
        await(2);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void realNameAnswersEndInOneOutcome() throws Exception {
        // Code 200 gives answer then success, opens no screen, marks the user verified and does
        // not force real name.
        assertNull(verify("u200", 200, "login"));
        assertEquals(List.of("answer", "success"), outcomes);
        assertTrue(SdkFacade.getUserInfoProvider().isVerified());
        assertFalse(SdkFacade.getGameParams().isForceRealName());

        // Code 407 still ends in success but leaves the user unverified.
        verify("u407", 407, "login");
        assertEquals(List.of("answer", "success"), outcomes);
        assertFalse(SdkFacade.getUserInfoProvider().isVerified());

        // For 406 no user info is stored at all.
        verify("u406", 406, "login");
        assertNull(SdkFacade.getUserInfoProvider());

        // A failed verify request still ends in answer and success rather than hanging or opening
        // the screen.
        StandInServer.failNext("/migc-anti-addiction/realname/verify");
        assertNull(verify("u-failed", 0, "login"));
        assertEquals(List.of("answer", "success"), outcomes);

        // With the pay action a 200 answer stores neither game params nor user info.
        verify("u-pay", 200, "pay");
        assertNull(SdkFacade.getGameParams());
        assertNull(SdkFacade.getUserInfoProvider());
    }

    @Test
    public void unverifiedUserGetsTheVerifyScreen() throws Exception {
        // The session token set here is expected later as the token parameter of the screen URL.
        AccountSession.fromJson("{\"serviceToken\":\"tok\"}", AccountType.APP);
        SdkFacade.setUserInfoProvider(null);
        outcomes.clear();
        new VerifyHelper(activity, "12345", "login", "u404", "sess", "open").startVerify(callback);
        // Only one outcome arrives: the screen opens and the callback stays registered for the
        // final result.
        await(1);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiVerifyActivity.class.getName(), screen.getComponent().getClassName());
        // The screen's arguments travel in the _bundle_info bundle, and its _url carries the
        // status code and token as query parameters.
        Uri url = Uri.parse(screen.getBundleExtra("_bundle_info").getString("_url"));
        assertEquals("404", url.getQueryParameter("status"));
        assertEquals("tok", url.getQueryParameter("token"));
        assertTrue(SdkFacade.getGameParams().isForceRealName());
        assertTrue(VerifyHelper.getCallbacks().contains(callback));
    }

    @Test
    public void verifyDialogNeedsASignedInUser() {
        // With nothing in AccountCache the dialog falls back to user id 1001, session
        // standin-session and an http URL.
        VerifyHelper.showVerifyDialog(activity, "login", 404, callback);
        Bundle info = shadowOf(activity).getNextStartedActivity().getBundleExtra("_bundle_info");
        assertEquals("1001", info.getString("_uId"));
        assertEquals("standin-session", info.getString("_session"));
        assertTrue(info.getString("_url").startsWith("http://"));

        // A cached account takes over: its userId, the number passed to parseAndSave (77) as open
        // id, and its token as session. The cache is cleared afterwards so later calls fall back
        // again.
        AccountCache.parseAndSave("{\"userId\":\"cu\",\"token\":\"ct\"}", 77, AccountType.APP);
        VerifyHelper.showVerifyDialog(activity, "login", 404, callback);
        info = shadowOf(activity).getNextStartedActivity().getBundleExtra("_bundle_info");
        assertEquals("cu 77 ct", info.getString("_uId") + " " + info.getString("_openId") + " " + info.getString("_session"));
        AccountCache.clearCache(AccountType.APP);

        // Started from the Application rather than an Activity, the intent has to carry
        // FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity task.
        VerifyHelper.startVerifyActivity(app, null, "login", 404, "u1", "s1", "o1", callback);
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        assertEquals("u1", fromApp.getBundleExtra("_bundle_info").getString("_uId"));
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // After q_2.q("") the dialog only shows a toast and reports cancel, starting no screen.
        q_2.q("");
        VerifyHelper.showVerifyDialog(activity, "login", 404, callback);
        assertEquals("游戏服务版本过低", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("cancel"), outcomes);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the verify screen for a code and action, as the helper would. */
    private MiVerifyActivity screen(int code, String actionType, String session) {
        Bundle info = new Bundle();
        info.putString("_url", "https://m.vendor.example/realname?status=" + code);
        info.putInt("_code", code);
        info.putString("_actionType", actionType);
        info.putString("_uId", "u1");
        info.putString("_session", session);
        info.putString("_openId", "o1");
        // Only this test's callback is registered, so every outcome can be traced to this screen.
        VerifyHelper.clearCallbacks();
        VerifyHelper.getCallbacks().add(callback);
        outcomes.clear();
        ActivityController<MiVerifyActivity> host = Robolectric.buildActivity(MiVerifyActivity.class,
                new Intent(app, MiVerifyActivity.class).putExtra("_bundle_info", info));
        // Added before setup so the test can check that the screen adds full screen without
        // clearing flags already set.
        host.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MiVerifyActivity screen = host.setup().get();
        // Lets work posted during creation run before the caller looks up the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Null once the screen has removed the page fragment, as happens after the tip view's back
     * button.
     */
    private static VerifyWebFragment fragment(Activity screen) {
        return (VerifyWebFragment) screen.getFragmentManager().findFragmentByTag("VerifyWebView");
    }

    private static void click(Activity screen, String idName) {
        // Each click through this helper comes a full second after the previous one on the shadow
        // clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(ResourceLookup.getViewId(screen, idName)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageMessagesAndClosingDecideTheOutcome() {
        MiVerifyActivity screen = screen(404, "login", "s");
        // The page goes full screen and leaves the host window's other flags alone.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, screen.getWindow().getAttributes().flags & flags);
        // Unknown messages are ignored and report nothing.
        fragment(screen).onJsMessage("unknown");
        assertTrue(outcomes.isEmpty());
        // successWithToast shows a toast, reports success once, finishes the screen and empties
        // the static callback list.
        fragment(screen).onJsMessage("successWithToast");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已为您保存在小宝箱-优惠券中", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("success"), outcomes);
        assertTrue(screen.isFinishing());
        assertTrue(VerifyHelper.getCallbacks().isEmpty());

        // Each row is action, code and expected outcome. Closing reports cancel for cp with 404,
        // but success for payFinish with 404 and for login with 200.
        for (String[] closing : new String[][]{{"cp", "404", "cancel"}, {"payFinish", "404", "success"}, {"login", "200", "success"}}) {
            screen = screen(Integer.parseInt(closing[1]), closing[0], "s");
            fragment(screen).onJsMessage("closed");
            assertEquals(List.of(closing[2]), outcomes);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void tipViewsOfferVerifyCancelOrVisitor() {
        // antiEnabled is a static switch and is set back to false at the end so other tests see it
        // off. While it is off, closing the page shows the tips view.
        SdkConfig.antiEnabled = false;
        MiVerifyActivity screen = screen(404, "pay", "s");
        // For pay with 404, closing shows the tips view instead of ending the flow, and the tip
        // and back texts follow the action.
        fragment(screen).onJsMessage("closed");
        TextView tip = screen.findViewById(ResourceLookup.getViewId(screen, "mio_dialog_verify_tips_tipsTextView"));
        assertTrue(tip.getText().toString().endsWith("无法为游戏充值"));
        TextView back = screen.findViewById(ResourceLookup.getViewId(screen, "mio_dialog_verify_tips_backBtn"));
        assertEquals("取消支付", back.getText().toString());
        // Verify brings the web page back and makes it visible again.
        click(screen, "mio_dialog_verify_tips_verify");
        SdkWebView page = (SdkWebView) ((android.view.ViewGroup) fragment(screen).getView()).getChildAt(0);
        assertEquals(View.VISIBLE, page.getVisibility());
        fragment(screen).onJsMessage("closed");
        // Back on the tips view reports cancel and removes the page fragment.
        click(screen, "mio_dialog_verify_tips_backBtn");
        assertEquals(List.of("cancel"), outcomes);
        assertNull(fragment(screen));

        screen = screen(404, "login", "s");
        fragment(screen).onJsMessage("closed");
        tip = screen.findViewById(ResourceLookup.getViewId(screen, "mio_dialog_verify_tips_tipsTextView"));
        assertTrue(tip.getText().toString().endsWith("无法登录游戏"));

        // With antiEnabled on, closing shows the visitor view instead.
        SdkConfig.antiEnabled = true;
        screen = screen(404, "login", "");
        fragment(screen).onJsMessage("closed");
        // An empty session makes visitor mode fail with a toast; the fragment stays and nothing is
        // reported.
        click(screen, "mio_dialog_verify_visitor_visitor");
        assertEquals("获取账号信息失败,无法进入游客模式", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(screen));
        screen = screen(404, "login", "s");
        fragment(screen).onJsMessage("closed");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View visitor = screen.findViewById(ResourceLookup.getViewId(screen, "mio_dialog_verify_visitor_visitor"));
        // Two quick clicks give a single success. Visitor mode stores game params with app id 1001
        // and the screen's user u1 marked as visitor.
        visitor.performClick();
        visitor.performClick();
        assertEquals(List.of("success"), outcomes);
        assertEquals("1001", SdkFacade.getGameParams().getAppId());
        assertEquals("u1", SdkFacade.getUserInfoProvider().getUserId());
        assertTrue(SdkFacade.getUserInfoProvider().isVisitor());
        SdkConfig.antiEnabled = false;
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        MiVerifyActivity screen = screen(200, "login", "s");
        SdkWebView web = (SdkWebView) ((android.view.ViewGroup) fragment(screen).getView()).getChildAt(0);
        // Two history entries let the first back press go back inside the page rather than close
        // it.
        shadowOf(web.getWebView()).pushEntryToHistory("https://m.vendor.example/realname?status=200");
        shadowOf(web.getWebView()).pushEntryToHistory("https://m.vendor.example/second");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back only navigates history, so there is no outcome and the screen stays open.
        screen.dispatchKeyEvent(back);
        assertTrue(outcomes.isEmpty());
        assertFalse(screen.isFinishing());
        // With no history left, back closes the page, and code 200 makes that a success.
        screen.dispatchKeyEvent(back);
        assertEquals(List.of("success"), outcomes);
    }

    @Test
    public void progressShowsOnlyWhileLoading() {
        MiVerifyActivity screen = screen(200, "login", "s");
        SdkWebView web = (SdkWebView) ((android.view.ViewGroup) fragment(screen).getView()).getChildAt(0);
        // The bar shows the reported value while loading and hides at 100; a later 0 does not
        // bring it back.
        fragment(screen).onProgressChanged(web.getWebView(), 50);
        assertEquals(View.VISIBLE, web.getMiprogress().getVisibility());
        assertEquals(50, web.getMiprogress().getProgress());
        fragment(screen).onProgressChanged(web.getWebView(), 100);
        assertEquals(View.GONE, web.getMiprogress().getVisibility());
        fragment(screen).onProgressChanged(web.getWebView(), 0);
        assertEquals(View.GONE, web.getMiprogress().getVisibility());
    }
}
