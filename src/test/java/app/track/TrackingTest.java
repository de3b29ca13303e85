/*
 * Checks that StatsReporter events reach the tracking log with common properties and are routed by
 * type to the ReportSdk and EventLog tags. It also checks that role uploads track each outcome and
 * that the oaid getter refuses the main thread. Reports run on the shared executor, so tests call
 * flush before reading Robolectric's ShadowLog, where lines are filtered by tag. Because
 * StatsReporter state persists across tests, init runs once behind a static flag. Tests that
 * compare line order or use get(0) clear the log first.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.xiaomi.analytics.Action;
import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.onetrack.OnMainThreadException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import app.executor.ExecutorHolder;
import app.model2.AppInfo2;
import app.model2.RoleInfo;
import app.model2.SdkParams;
import app.role.RoleUploadManager;
import app.tracking.AnalyticsTracker;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /** StatsReporter keeps its state for the JVM: configure once, as the app does. */
    private static boolean started;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        if (!started) {
            StatsReporter.init(context, "12345", "c1", "1.0", 1, "zh");
            started = true;
        }
    }

    /**
     * Queues a countdown on the shared executor and waits up to 10 seconds for it; tests treat its
     * arrival as the point by which earlier queued reports have logged.
     */
    private static void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorHolder.getInstance().getExecutor().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static List<String> lines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static String tracked(String event) {
        // Takes the most recent OneTrack line starting with the event name and a space, or null if
        // there is none.
        return lines("OneTrack").stream().filter(l -> l.startsWith(event + " ")).reduce((a, b) -> b).orElse(null);
    }

    /** The event's own properties, without the common and dynamic ones. */
    private static String properties(String line) {
        // The line must contain " properties="; otherwise indexOf gives -1 and substring throws,
        // and a null line throws as well.
        return line.substring(line.indexOf(" properties="));
    }

    private static void report(SdkEvent.SdkEventBuilder builder) throws InterruptedException {
        StatsReporter.reportEvent(builder.build());
        flush();
    }

    @Test
    public void openIsTrackedWithCommonPropertiesThenReported() throws Exception {
        StatsReporter.reportOpen();
        flush();
        String line = tracked("EVENT_OPEN");
        // dev_appid and client come from the values given to init.
        assertTrue(line, line.contains("dev_appid=12345") && line.contains("client=c1") && line.contains("xmsdk_scene=0"));
        List<String> all = ShadowLog.getLogs().stream().map(l -> l.tag + ":" + l.msg).collect(Collectors.toList());
        int open = all.indexOf("OneTrack:" + line);
        // Tags and messages are merged into one list so that order across tags can be compared:
        // the ReportSdk "p open" line must follow the tracked open line.
        assertTrue(all.indexOf("ReportSdk:p open") > open);
    }

    @Test
    public void sdkEventsAreRoutedByType() throws Exception {
        // EVENT_PAY is tracked with its num, logged to ReportSdk as "r PAY" and to EventLog as a
        // pay entry.
        report(new SdkEvent.SdkEventBuilder().setNum(2325).setEventType("EVENT_PAY"));
        assertTrue(tracked("EVENT_PAY").contains("num=2325"));
        assertTrue(lines("ReportSdk").contains("r PAY num=2325 step=null exStack=null"));
        assertTrue(lines("EventLog").get(0).contains(" pay&"));
        ShadowLog.clear();
        // A builder with nothing set falls back to login with num 0 and no fuid.
        report(new SdkEvent.SdkEventBuilder());
        String login = properties(tracked("EVENT_LOGIN"));
        assertTrue(login.contains("num=0") && !login.contains("fuid"));
        assertTrue(lines("ReportSdk").contains("r LOGIN num=0 step=null exStack=null"));
        assertTrue(lines("EventLog").get(0).contains(" login&"));
        // No event here produces an "n " line in ReportSdk.
        assertTrue(lines("ReportSdk").stream().noneMatch(l -> l.startsWith("n ")));
        report(new SdkEvent.SdkEventBuilder().setEventType("EVENT_UPDATE"));
        assertTrue(lines("ReportSdk").contains("r UPDATE num=0 step=null exStack=null"));
        ShadowLog.clear();
        // An empty event type also means login; a machine id shows up as mid.
        report(new SdkEvent.SdkEventBuilder().setEventType("").setMachineId("7"));
        String machine = properties(tracked("EVENT_LOGIN"));
        assertTrue(machine.contains("mid=7") && !machine.contains("track_id"));
        // A null type falls back to login as well, keeping its num, here 5.
        report(new SdkEvent.SdkEventBuilder().setNum(5).setEventType(null));
        assertTrue(lines("ReportSdk").contains("r LOGIN num=5 step=null exStack=null"));
    }

    @Test
    public void pageEventsAreTracked() throws Exception {
        StatsReporter.reportClick(new PageEvent.PageEventBuilder().setCurPageName("view_show_anti_dialog").build());
        StatsReporter.reportPageView(new PageEvent.PageEventBuilder().setCurPageName("verify").build());
        flush();
        assertTrue(tracked("EVENT_CLICK").contains("curpage_name=view_show_anti_dialog"));
        assertTrue(tracked("EVENT_PV").contains("ac=gamesdkstat"));
    }

    @Test
    public void userAndTrackIdsJoinLaterEvents() throws Exception {
        StatsReporter.setUserId("u1");
        // A blank user id does not replace "u1", so both ids set here join the later open event.
        StatsReporter.setUserId("");
        StatsReporter.setTrackId("t9");
        StatsReporter.reportOpen();
        flush();
        String line = tracked("EVENT_OPEN");
        assertTrue(line, line.contains("fuid=u1") && line.contains("track_id=t9"));
        TrackManager.getInstance().track("onetrack_pa", new HashMap());
        // Tracking directly through TrackManager adds no dynamic properties.
        assertFalse(tracked("onetrack_pa").contains("dynamic="));
    }

    @Test
    public void oaidIsEmptyOffMainThreadAndRefusedOnIt() throws Exception {
        AtomicReference<String> oaid = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                oaid.set(StatsReporter.getOaid());
            } catch (OnMainThreadException e) {
                oaid.set("refused");
            }
        });
        worker.start();
        worker.join();
        // Off the main thread the oaid comes back empty; the test thread is the main thread, where
        // the call throws.
        assertEquals("", oaid.get());
        try {
            StatsReporter.getOaid();
            fail();
        } catch (OnMainThreadException expected) {
        }
    }

    private static RoleInfo role(String roleId) {
        Parcel parcel = Parcel.obtain();
        for (String s : new String[]{roleId, "hero", "10", "s1", "north", "c2"}) {
            parcel.writeString(s);
        }
        // An empty map, unlike the model tests, so the ext data plays no part here.
        parcel.writeMap(Collections.emptyMap());
        parcel.setDataPosition(0);
        return new RoleInfo(parcel);
    }

    /** Uploads, waits for the "role" line, and answers the nums tracked meanwhile. */
    private static List<String> upload(RoleInfo role, AppInfo2 info) throws InterruptedException {
        ShadowLog.clear();
        RoleUploadManager.getInstance().uploadRole(role, info);
        // Waits up to about 5 seconds for the first StatisticsLogger line, then flushes. Each
        // OneTrack line is reduced to its num, plus its mid if present: a line with num=2329 and
        // mid=400 becomes "2329 mid=400".
        for (int i = 0; i < 500 && lines("StatisticsLogger").isEmpty(); i++) {
            Thread.sleep(10);
        }
        flush();
        return lines("OneTrack").stream().map(l -> properties(l).replaceAll(".*num=(\\d+).*", "$1")
                + (l.contains("mid=") ? " mid=" + l.replaceAll(".*mid=(\\d+).*", "$1") : "")).collect(Collectors.toList());
    }

    @Test
    public void roleUploadReportsEachOutcome() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        f_2.B().U(activity);
        f_2.B().R(activity, (code, account) -> { });
        SdkParams params = new SdkParams();
        params.setPackageName("12345");
        params.setAppKey("k1");
        AppInfo2 info = new AppInfo2(params);

        // A successful upload tracks 2325 then 2328 and logs one StatisticsLogger line.
        assertEquals(List.of("2325", "2328"), upload(role("r1"), info));
        assertEquals(List.of("source=mioauthjar type=role"), lines("StatisticsLogger"));
        StandInServer.failNext("/migc-sdk-account/role-info/upload");
        // A failed request tracks 2340 after 2325; a null role id tracks 2329 with the server code
        // 400 as mid.
        assertEquals(List.of("2325", "2340"), upload(role("r1"), info));
        assertEquals(List.of("2325", "2329 mid=400"), upload(role(null), info));
        // With null app info nothing is tracked, though the StatisticsLogger line is still
        // written.
        assertEquals(List.of(), upload(role("r1"), null));
        assertEquals(1, lines("StatisticsLogger").size());
    }

    @Test
    public void analyticsActionIsTracked() {
        // An empty anonymous subclass is enough; the log line shows the tracker id, event and GUID
        // id type.
        new AnalyticsTracker(context) { }.trackAction(new Action(), "t1", "e1");
        assertEquals(List.of("tracker=t1 event=e1 idType=TYPE_GUID"), lines("Analytics"));
    }
}
