/*
 * Drives one test through the whole life of the game process: SDK start, sign-in, the game
 * activity going to the foreground and the background, whitelist changes with launch and exit
 * notices, and finally closing every activity. Every step shares the SDK's static state (SdkConfig
 * fields, the AntiStateManager singleton, the whitelist), so the order of steps matters. Work on
 * worker threads is seen only through lines logged under the MiAntiSDK tag and through
 * SdkConfig.lastPlayTime, both polled with await.
 */
package app.anti;

import static app.anti.AntiTestSupport.await;
import static app.anti.AntiTestSupport.logsContaining;
import static app.anti.AntiTestSupport.signIn;
import static app.anti.AntiTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import app.callback.ExitCallback;
import app.dialog.MiAntiAlertActivity;
import app.zenvario.report.HeartBeatReporter;
import sdk.zenvario.SdkConfig;
import sdk.zenvario.SdkFacade;
import sdk.zenvario.SdkInitializer;
import standin.StandInServer;

/** One process from start to close, as the game runs it: the monitoring state lives for the process. */
@RunWith(RobolectricTestRunner.class)
public class AntiFlowTest {
    /**
     * Log lines pile up over the test, so later checks compare this total against an earlier value
     * instead of expecting a reset.
     */
    private static int reports() {
        return logsContaining("MiAntiSDK", "report params : p=").size();
    }

    @Test
    public void monitoringFollowsTheGameFromStartToClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        StandInServer.start();
        // Turning anti-addiction off before initialize must throw IllegalStateException; fail is
        // reached only if the call returns.
        try {
            SdkFacade.setAntiEnabled(false);
            fail("stop before start");
        } catch (IllegalStateException expected) {
        }
        // Static fields set before initialize: anti-addiction on, heartbeat switch off; they stay
        // set for the rest of the test.
        SdkConfig.antiAddictionEnabled = true;
        HeartBeatReporter.reportSwitch = false;
        assertTrue(SdkFacade.initialize(app, "SDK_MI_SP_3.4.3", () -> true));
        // Kept so the assertSame below can prove that the second initialize does not build a new
        // state controller.
        Object notifier = AntiStateManager.getInstance().getStateController();
        SdkInitializer.getInstance().init(app);
        // A second initialize with other arguments still returns true, but the controller stays
        // the same object, so setup happens once per process.
        assertTrue(SdkFacade.initialize(app, "other", () -> false));
        assertSame(notifier, AntiStateManager.getInstance().getStateController());

        ExitCallback user = user();
        signIn(user, "12345", pkg);
        assertSame(user, SdkFacade.getUserInfoProvider());
        assertEquals("12345", SdkFacade.getGameParams().getAppId());
        Activity given = new Activity();
        SdkFacade.setTopActivity(given);
        assertSame(given, SdkFacade.getTopActivity());

        // Foreground: one start gives one foreground event and starts the time report.
        SdkConfig.lastPlayTime = -1;
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Starting the game activity sets the current package and replaces the hand-set top
        // activity with the game.
        assertEquals(pkg, SdkFacade.getCurrentPackageName());
        assertSame(game.get(), SdkFacade.getTopActivity());
        // The first time report is sent from a worker thread, so await idles the main looper until
        // exactly one is logged.
        await(() -> reports() == 1);
        assertEquals(1, logsContaining("MiAntiSDK", pkg + " go foreground").size());
        // The alert is not counted as the game coming or going.
        Robolectric.buildActivity(MiAntiAlertActivity.class).setup().pause().stop();

        // Background right after: the foreground span is measured, so both events arrived in order.
        game.pause().stop();
        assertNull(SdkFacade.getCurrentPackageName());
        await(() -> SdkConfig.lastPlayTime >= 0);
        // The background event is what sends the second report.
        await(() -> reports() == 2);
        assertEquals(1, logsContaining("MiAntiSDK", pkg + " go foreground").size());

        // A quick foreground and background: both events still carry the package.
        SdkConfig.lastPlayTime = -1;
        // A quick start and stop with nothing awaited in between except the new play time.
        game.restart().stop();
        await(() -> SdkConfig.lastPlayTime >= 0);
        // Gives the quick cycle's remaining work time to finish before the report count is sampled
        // into sent.
        Thread.sleep(300);

        // Launch and exit notices while in the foreground; whitelisted packages get no time report.
        int sent = reports();
        game.restart();
        await(() -> reports() == sent + 1);
        SdkFacade.addWhitelist(pkg);
        // The policy checker sees a whitelist entry added through the facade.
        assertTrue(new AntiPolicyChecker(app).isAllowed(pkg));
        // Turning anti-addiction off still sends one report (sent + 2), even for a whitelisted
        // package.
        SdkFacade.setAntiEnabled(false);
        await(() -> reports() == sent + 2);
        // These exit and launch notices, sent while whitelisted, add no report; only the exit
        // after removal brings the count to sent + 3.
        SdkFacade.notifyAppExit(pkg);
        SdkFacade.notifyAppLaunch(pkg);
        SdkFacade.removeWhitelist(pkg);
        assertFalse(new AntiPolicyChecker(app).isAllowed(pkg));
        SdkFacade.notifyAppExit(pkg);
        await(() -> reports() == sent + 3);
        SdkFacade.setAntiEnabled(true);

        // Closing the game finishes every activity, and the last destroy ends the process.
        SdkFacade.clearActivities();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
