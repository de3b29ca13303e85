/*
 * Gives every anti test the same user and device answers, so signIn always leaves the SDK in the
 * same state. The log helpers read messages captured by ShadowLog, which lets tests count SDK
 * events by their text.
 */
package app.anti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.callback.ExitCallback;
import app.callback.LoginCallback;
import app.callback.LoginParams;
import sdk.zenvario.SdkFacade;

/** Shared by the play-time tests: a signed-in user, the device, and waiting on worker threads. */
public final class AntiTestSupport {
    private AntiTestSupport() {
    }

    /**
     * A new object on every call, so a test that marks its user verified does not change other
     * tests.
     */
    public static ExitCallback user() {
        return new ExitCallback("42", "o1", "s1");
    }

    public static final LoginCallback DEVICE = new LoginCallback() {
        public String getImei() { return "imei"; }
        public String getImsi() { return "imsi"; }
        public String getOaid() { return "oaid"; }
        public String getDeviceNo() { return "dev"; }
        public String getUserAgent() { return "ua"; }
    };

    /** Hands the user, the device and the game to the SDK. */
    public static void signIn(ExitCallback user, String appId, String pkg) {
        SdkFacade.setUserInfoProvider(user);
        SdkFacade.setDeviceInfoProvider(DEVICE);
        // The game parameters are built with both boolean flags false.
        SdkFacade.setGameParams(new LoginParams(appId, pkg, false, false));
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    public static List<String> logsContaining(String tag, String text) {
        // Matching is by substring, so one message can match several search texts.
        return logs(tag).stream().filter(l -> l.contains(text)).collect(Collectors.toList());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of an idle and a 10 ms sleep: main-looper posts run, and worker
        // threads get time between checks.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything posted after the final check; the assert fails the test if
        // the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
