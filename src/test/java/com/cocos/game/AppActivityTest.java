/*
 * Robolectric tests that drive AppActivity and check its effects through log messages, views
 * looked up by id, the latest dialog, the process-killed flag and started intents. setUp clears
 * ShadowLog and builds a fresh activity to the resumed state, so each test sees only the messages
 * from its own setup and calls. Delayed work posted to the paused main looper runs only when idle
 * advances its clock, which is how the tests step past ad delays. tearDown resets the static
 * isPlayingVideo flag, which outlives each activity instance.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.demo.R;
import com.cocos.game.privacyview.PrivacyPolicyActivity;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.f_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        ShadowLog.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppActivity.isPlayingVideo = false;
    }

    /**
     * Matches by substring, so any message containing the text counts; count uses the same rule
     * and returns how many messages match.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private static long count(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due within that time; idle(0)
     * runs only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsBannerAfterAdSdkInit() {
        assertTrue(logged("mediation config init success"));
        ViewGroup container = activity.findViewById(R.id.view_ad_container);
        // The banner container is absent right after setup and, once a second of looper time has
        // passed, holds one child whose text is Ad.
        assertNull(container);
        idle(1000);
        container = activity.findViewById(R.id.view_ad_container);
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void signInAnswersEachCode() {
        assertTrue(logged("登陆成功"));
        ShadowLog.clear();
        // Each answerNextSignIn call is paired with one XMLoging call, and each of the three codes
        // must log its own failure message without any success.
        f_2.B().answerNextSignIn(-102);
        activity.XMLoging();
        f_2.B().answerNextSignIn(-12);
        activity.XMLoging();
        f_2.B().answerNextSignIn(-18006);
        activity.XMLoging();
        assertTrue(logged("登陆失败") && logged("取消登录") && logged("登录操作正在进行中"));
        assertFalse(logged("登陆成功"));
        f_2.B().answerNextSignIn(-1);
        activity.XMLoging();
        assertTrue(logged("default登录失败"));
        // After the -1 answer the log holds the default failure message and exactly one success
        // message, while no success followed the three earlier codes.
        assertEquals(1, count("登陆成功"));
    }

    @Test
    public void backKeyOpensExitDialogAndExitKillsProcess() {
        // Volume up is not consumed and opens nothing, while back opens an AlertDialog; the
        // process counts as killed only after the positive button is clicked and queued tasks run.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(ShadowDialog.getLatestDialog());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void openVideoRewardsTheGameOncePerVideo() {
        AppActivity.openVideo();
        // The second call comes while the first video plays, so only one adSuccess evaluation is
        // logged; the flag is cleared once the video completes within that second of looper time.
        AppActivity.openVideo();
        idle(1000);
        assertEquals(1, count("evalString: window.adSuccess()"));
        assertFalse(AppActivity.isPlayingVideo);
        AppActivity.openVideo();
        idle(1000);
        assertEquals(2, count("evalString: window.adSuccess()"));
        // An error while the video plays ends it, so the next call opens a new one.
        AppActivity.openVideo();
        // The listener held by the playing ad is read by reflection and given an error, which must
        // clear isPlayingVideo.
        MMRewardVideoAd playing = activity.rewardVideoAd;
        MMRewardVideoAd.RewardVideoAdInteractionListener listener = ReflectionHelpers.getField(playing, "listener");
        listener.onAdError(playing, new MMAdError(1, "playback"));
        assertFalse(AppActivity.isPlayingVideo);
    }

    @Test
    public void openInsertShowsTemplateOnlyInItsHours() {
        // setLocalTime changes the JVM-wide default zone, so the original is restored in finally
        // even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Wednesday at noon is refused and openInsert adds no template container, while
            // Wednesday at 20:00 and Saturday at noon are accepted, and the latter shows one
            // template.
            setLocalTime(Calendar.WEDNESDAY, 12);
            assertFalse(activity.CanShouBlackAD());
            AppActivity.openInsert();
            assertNull(activity.findViewById(R.id.template_container));
            setLocalTime(Calendar.WEDNESDAY, 20);
            assertTrue(activity.CanShouBlackAD());
            setLocalTime(Calendar.SATURDAY, 12);
            assertTrue(activity.CanShouBlackAD());
            AppActivity.openInsert();
            ViewGroup container = activity.findViewById(R.id.template_container);
            assertEquals(1, container.getChildCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Moves the default time zone so that the local clock reads that day of this week at that hour. */
    private static void setLocalTime(int dayOfWeek, int hour) {
        // The zone's raw offset is the gap between now and the wanted UTC wall time, so the local
        // clock shows the wanted time: at Monday 10:30 UTC, Wednesday 12:00 gives 49.5 hours,
        // 178200000 ms, well inside int range. Seconds and milliseconds keep their current values.
        long now = System.currentTimeMillis();
        Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        target.setTimeInMillis(now);
        target.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "test"));
    }

    @Test
    public void showFullInterSetsLastTimeWhenClosed() {
        // lastTime stays 0 while the full-screen ad is showing and becomes positive once it closes
        // within a second of looper time.
        activity.ShowFullInter();
        assertEquals(0, activity.lastTime);
        idle(1000);
        assertTrue(activity.lastTime > 0);
    }

    @Test
    public void hideOpensPrivacyPolicy() {
        AppActivity.Hide();
        // Hide must start PrivacyPolicyActivity; the test then builds that activity from the same
        // intent and checks its title text.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        TextView title = privacy.findViewById(R.id.text_privacy_title);
        assertEquals(privacy.getString(R.string.opt_privacy), title.getText().toString());
    }

    @Test
    public void getTimeGivesToday() {
        // GetTime must equal today's date formatted as yyyy-MM-dd in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), activity.GetTime());
    }
}
