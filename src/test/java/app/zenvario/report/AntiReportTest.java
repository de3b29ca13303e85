/*
 * Robolectric tests for anti-addiction reporting. HeartBeatReporter sends online and offline
 * heartbeats, TimeReportRequest and OnlineReportControl send play time and raise limit states, and
 * AntiInfoStore deletes stored rows. The tests observe most of this through log lines under the
 * HeartBeatReporter and MiAntiSDK tags, which small helpers count or decode. Background requests
 * are awaited by polling those logs.
 */
package app.zenvario.report;

import static app.anti.AntiTestSupport.DEVICE;
import static app.anti.AntiTestSupport.await;
import static app.anti.AntiTestSupport.logsContaining;
import static app.anti.AntiTestSupport.signIn;
import static app.anti.AntiTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import app.callback.ExitCallback;
import app.callback.LoginParams;
import sdk.zenvario.SdkFacade;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AntiReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = "com.cocos.demo";

    @Before
    public void setUp() {
        StandInServer.start();
        signIn(user(), "12345", pkg);
        // reportSwitch is static and one test turns it off, so it is switched back on before each
        // test.
        HeartBeatReporter.reportSwitch = true;
    }

    /** The heartbeat requests sent so far, as JSON. */
    private static List<JSONObject> heartbeats() {
        // Each matching log line holds the JSON body from its first '{' onwards; a line that does
        // not parse fails the test.
        return logsContaining("HeartBeatReporter", "report params : ").stream()
                .map(l -> {
                    try {
                        return new JSONObject(l.substring(l.indexOf('{')));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Counts "heartBeat after" logs, which the tests treat as ticks.
     */
    private static int ticks() {
        return logsContaining("HeartBeatReporter", "heartBeat after").size();
    }

    /**
     * Counts logged responses, so a reply can be awaited even when it brings no tick.
     */
    private static int answers() {
        return logsContaining("HeartBeatReporter", "report response : ").size();
    }

    @Test
    public void heartbeatGoesOnlineTicksAndGoesOffline() throws Exception {
        HeartBeatReporter reporter = new HeartBeatReporter(app);
        reporter.startReport(pkg);
        // The first heartbeat is online (type 1), has no previous server time (0), is for a
        // non-visitor and carries game 12345.
        await(() -> ticks() == 1);
        JSONObject first = heartbeats().get(0);
        assertEquals(1, first.getInt("heartbeatType"));
        assertEquals(0, first.getLong("lastServerTimeStamp"));
        assertEquals(0, first.getInt("visitor"));
        assertEquals("12345", first.getString("gameId"));

        reporter.startReport(pkg);
        await(() -> ticks() == 2);
        // Each heartbeat carries the previous heartbeat's client time stamp as
        // lastServerTimeStamp.
        assertEquals(first.getLong("clientTimeStamp"), heartbeats().get(1).getLong("lastServerTimeStamp"));

        // A failed request after an ok answer still ticks.
        StandInServer.failNext("/behavior/heartbeatV2");
        reporter.startReport(pkg);
        await(() -> ticks() == 3);
        assertTrue(logsContaining("HeartBeatReporter", "report online delay").isEmpty());

        reporter.startReport(pkg);
        await(() -> ticks() == 4);
        // Stopping sends an offline heartbeat (type 0) as the fifth request, carrying the fourth
        // request's clientTimeStamp.
        reporter.stopReport(false);
        await(() -> heartbeats().size() == 5);
        JSONObject offline = heartbeats().get(4);
        assertEquals(0, offline.getInt("heartbeatType"));
        assertEquals(heartbeats().get(3).getLong("clientTimeStamp"), offline.getLong("lastServerTimeStamp"));
    }

    @Test
    public void heartbeatWithoutAGoodAnswerNeitherTicksNorGoesOffline() throws Exception {
        // With an empty game id the answer brings no tick, and stopping sends no offline
        // heartbeat, so only one request is logged.
        signIn(user(), "", pkg);
        HeartBeatReporter reporter = new HeartBeatReporter(app);
        reporter.startReport(pkg);
        await(() -> answers() == 1);
        Thread.sleep(200);
        assertEquals(0, ticks());
        reporter.stopReport(false);
        Thread.sleep(200);
        assertEquals(1, heartbeats().size());

        // With reportSwitch off a new reporter sends nothing.
        HeartBeatReporter.reportSwitch = false;
        new HeartBeatReporter(app).startReport(pkg);
        Thread.sleep(200);
        assertEquals(1, heartbeats().size());
    }

    /**
     * Sends a time report for forPkg with delta ms of new play time and returns the parsed answer,
     * or null when the request fails.
     */
    private PlayTimeInfo timeReport(ExitCallback user, String appId, String forPkg, long delta) {
        return TimeReportRequest.sendTimeReport(app, null, user, DEVICE, new LoginParams(appId, forPkg, false, false), forPkg, delta);
    }

    @Test
    public void requestsAnswerPlayTimeAndSurviveFailures() throws Exception {
        PlayTimeInfo info = timeReport(user(), "12345", "p.answer", 60000);
        assertEquals(0, info.getCode());
        // For 60000 ms the answer gives a 5400000 ms limit and 5340000 ms left, that is 5400000 -
        // 60000.
        assertEquals(5400000, info.getLimitTime());
        assertEquals(5340000, info.getLeftMillis());
        assertEquals(42, info.getUserId());
        // The info has to survive a Parcel round trip inside ResultParcel, including its package
        // name.
        Parcel parcel = Parcel.obtain();
        new ResultParcel(5, info).writeToParcel(parcel, 0);
        // Reading starts from the beginning of what was written.
        parcel.setDataPosition(0);
        ResultParcel copy = ResultParcel.CREATOR.createFromParcel(parcel);
        assertEquals(5, copy.getCode());
        assertEquals(5340000, copy.getResponse().getLeftMillis());
        assertEquals("p.answer", copy.getResponse().getPackageName());

        // Failed time and heartbeat requests both return null.
        StandInServer.failNext("/migc-anti-addiction/timeReportV2");
        assertNull(timeReport(user(), "12345", "p.answer", 0));
        StandInServer.failNext("/behavior/heartbeatV2");
        assertNull(HeartBeatRequest.sendHeartBeat(app, 1, null, user(), DEVICE, new LoginParams("12345", pkg, false, false), pkg));
        // With sdk.staging set to false the time report also returns null here;
        // StandInServer.start() runs again afterwards for the rest of the test.
        System.setProperty("sdk.staging", "false");
        try {
            assertNull(timeReport(user(), "12345", "p.answer", 0));
        } finally {
            StandInServer.start();
        }

        // A visitor is sent as visitor 1 in time reports but as visitor 2 in heartbeats.
        ExitCallback visitor = user();
        visitor.setVisitor(true);
        timeReport(visitor, "12345", "p.answer", 0);
        List<String> timeReports = logsContaining("MiAntiSDK", "report params : p=");
        assertTrue(timeReports.get(timeReports.size() - 1).contains("\"visitor\":1"));
        HeartBeatRequest.sendHeartBeat(app, 1, null, visitor, DEVICE, new LoginParams("12345", pkg, false, false), pkg);
        List<String> heartbeats = logsContaining("HeartBeatReporter", "report params : ");
        assertTrue(heartbeats.get(heartbeats.size() - 1).contains("\"visitor\":2"));
    }

    /**
     * Keeps the last word of each state-change log, which is the state name.
     */
    private static List<String> states() {
        return logsContaining("MiAntiSDK", "onAntiStateChanged : ").stream()
                .map(l -> l.substring(l.lastIndexOf(' ') + 1)).collect(Collectors.toList());
    }

    private static int sent() {
        return logsContaining("MiAntiSDK", "report params : p=").size();
    }

    @Test
    public void timeReportControlPostsEachLimitOnce() throws Exception {
        SdkFacade.initialize(app, "SDK_MI_SP_3.4.3", () -> true);
        OnlineReportControl control = new OnlineReportControl(app);
        String game = "p.limits";
        // Seeds 70 minutes against the 90-minute limit (5400000 ms), leaving 20 minutes.
        timeReport(user(), "12345", game, 70 * 60000);
        // Minutes added per round are 0, 10, 5 and 5, leaving 20, 10, 5 and 0. Each round's online
        // and offline switch sends two reports.
        long[] more = {0, 10 * 60000, 5 * 60000, 5 * 60000};
        for (long minutes : more) {
            timeReport(user(), "12345", game, minutes);
            int before = sent();
            control.setOnline(game, true);
            await(() -> sent() == before + 1);
            control.setOnline(game, false);
            await(() -> sent() == before + 2);
        }
        await(() -> states().size() == 4);
        // Four states, one per limit, in order of falling time left.
        assertEquals(List.of("STATE_20_MIN_LEFT", "STATE_10_MIN_LEFT", "STATE_5_MIN_LEFT", "STATE_NO_TIME_LEFT"), states());

        ExitCallback visitor = user();
        visitor.setVisitor(true);
        SdkFacade.setUserInfoProvider(visitor);
        // A visitor at the full 90 minutes gets the visitor-specific no-time state.
        timeReport(visitor, "12345", "p.visitor", 90 * 60000);
        control.startReport("p.visitor");
        await(() -> states().size() == 5);
        assertEquals("STATE_VISITOR_NO_TIME_LEFT", states().get(4));
    }

    @Test
    public void timeReportNeedsUserAndGameAndSendsItsDelta() throws Exception {
        OnlineReportControl control = new OnlineReportControl(app);
        SdkFacade.setUserInfoProvider(null);
        // No report is sent without user info, nor with game params that lack an app id.
        control.startReport("p.delta");
        SdkFacade.setUserInfoProvider(user());
        SdkFacade.setGameParams(new LoginParams(null, pkg, false, false));
        control.startReport("p.delta");
        Thread.sleep(200);
        assertEquals(0, sent());

        signIn(user(), "12345", pkg);
        control.startReport("p.delta");
        await(() -> sent() == 1);
        // Thirty seconds online become a deltaTime of 30000 in the stop report.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        control.stopReport(false);
        await(() -> sent() == 2);
        assertTrue(logsContaining("MiAntiSDK", "report params : p=").get(1).contains("\"deltaTime\":30000"));

        // Time away is not play: the next start's first report sends none.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(33));
        control.startReport("p.delta");
        await(() -> reportsOf("p.delta").size() == 3);
        assertTrue(reportsOf("p.delta").get(2).contains("\"deltaTime\":0"));
    }

    /**
     * Time-report log lines that name game as packageName.
     */
    private static List<String> reportsOf(String game) {
        return logsContaining("MiAntiSDK", "\"packageName\":\"" + game + "\"");
    }

    @Test
    public void aStopWhileAReportIsOnTheWireEndsTheTimeReport() throws Exception {
        OnlineReportControl control = new OnlineReportControl(app);
        // The first timeReportV2 request is held until wire.countDown().
        CountDownLatch wire = StandInServer.holdNext("/migc-anti-addiction/timeReportV2");
        control.startReport("p.wire");
        await(() -> reportsOf("p.wire").size() == 1);
        // The stop comes while the start report is held; once released, the stop report goes out
        // as the second.
        control.stopReport(false);
        wire.countDown();
        await(() -> reportsOf("p.wire").size() == 2);
        // Four more minutes bring no third report: the stop ended periodic reporting even though
        // the held report answered afterwards.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        Thread.sleep(300);
        assertEquals(2, reportsOf("p.wire").size());
    }

    @Test
    public void deletingRecordsTouchesOnlyThatUsersRow() {
        // Called once before inserting so the database and antiInfo table exist for the raw
        // inserts below.
        AntiInfoStore.getInstance().deleteRecords(app, user(), DEVICE, pkg);
        SQLiteDatabase db = app.openOrCreateDatabase("mi_anti.db", 0, null);
        // Ids are package|key: one row keyed o1 and one keyed dev for pkg, and one o1 row for
        // another package.
        for (String id : new String[]{pkg + "|o1", pkg + "|dev", "other|o1"}) {
            ContentValues row = new ContentValues();
            row.put("id", id);
            db.insert("antiInfo", null, row);
        }
        db.close();
        // Deleting for user() and pkg removes pkg|o1, and the null-user delete for other leaves
        // other|o1.
        AntiInfoStore.getInstance().deleteRecords(app, user(), DEVICE, pkg);
        AntiInfoStore.getInstance().deleteRecords(app, null, DEVICE, "other");
        db = app.openOrCreateDatabase("mi_anti.db", 0, null);
        android.database.Cursor cursor = db.rawQuery("SELECT id FROM antiInfo ORDER BY id", null);
        List<String> ids = new java.util.ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        assertEquals(List.of(pkg + "|dev", "other|o1"), ids);
    }
}
