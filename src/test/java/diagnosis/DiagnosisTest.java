/*
 * Exercises the diagnosis facade and BaseTask against a local HttpServer whose status code and
 * body each test can change between requests. Diagnosis tests seed the stages with freshDiagnosis,
 * write stage messages, then trigger a report by broadcast and scan the log for it. Task tests
 * start a BaseTask subclass and read its callback outcomes from a blocking queue. The task is
 * named after the AppId stage, so its failures show up in that stage's report.
 */
package diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.network.Error;
import com.xiaomi.ad.common.network.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.common.AppState;
import network.BaseTask;

/**
 * The diagnosis manager is a process-wide singleton: a_ must run before any initDiagnosis, and
 * every other test starts from a fresh init with the AppId and ad-config stages cleared.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
    /**
     * Robolectric's application context; broadcasts sent through it reach receivers registered by
     * initDiagnosis.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Filled by the server's handler thread and read by the test thread, so it needs a thread-safe
     * list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread writes these between starts and the server thread reads
     * them on each request.
     */
    private volatile int status = 200;
    private volatile String body = "ok";

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free port, and url() reads back the actual one. The second argument 0
        // leaves the backlog at the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/t", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = body.getBytes("UTF-8");
            // In HttpServer, a length of -1 means no body and 0 means chunked, so an empty body is
            // sent as no body at all. The NULL_RESPONSE case in baseTaskErrorPaths relies on this.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Delay 0 closes at once, so the next test's setUp can bind a new server without waiting.
        server.stop(0);
    }

    /**
     * Re-inits with diagnosis on and clears the AppId and ad-config stages, so earlier tests'
     * writes cannot leak in. It then writes a valid init message so the first stage passes.
     */
    private void freshDiagnosis() {
        DiagnosisFacade.initDiagnosis(context, true);
        DiagnosisFacade.clearAppIdConfig();
        DiagnosisFacade.clearAdConfig();
        // "12345" is an ordinary app id. testAppIdFailsTheFirstStage overwrites it with
        // "YOUR_TEST_APP_ID" to make this stage fail.
        DiagnosisFacade.writeInitDiagnosisMessage(new InitMessage("12345"));
    }

    /**
     * Returns the report text or null. After the broadcast and a main-looper idle, it polls the
     * log up to 100 times at 20 ms, about 2 s, for the line with the report marker. A null result
     * makes the caller's contains() throw, so a missing report fails the test.
     */
    private String report() throws InterruptedException {
        // Clearing first makes sure an older report in the log cannot be matched.
        ShadowLog.clear();
        context.sendBroadcast(new Intent("com.xiaomi.ad.mediation.diagnosis"));
        // Broadcasts are queued on the paused main looper; idling runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mediation-Diagnosis")) {
                if (item.msg.contains("诊断报告")) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a_switchIsOffBeforeInitAndFollowsBroadcasts() {
        // Checked before this class calls initDiagnosis, so it shows the switch's starting value.
        assertFalse(AppState.isLogEnabled());
        DiagnosisFacade.initDiagnosis(context, true);
        broadcast("com.xiaomi.ad.mediation.diagnosis.enable");
        assertTrue(AppState.isLogEnabled());
        broadcast("com.xiaomi.ad.mediation.diagnosis.disable");
        assertFalse(DiagnosisFacade.isDebugEnabled());
    }

    @Test
    public void reportStopsAtFirstFailingStageWithLatestReason() throws Exception {
        freshDiagnosis();
        // Two writes to the same step: the first carries a throwable, the second only the step.
        // The asserts below show that only the later reason is kept.
        DiagnosisFacade.writeAppIdDiagnosis(StepMessage.ofThrowable(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL, new RuntimeException("old")));
        DiagnosisFacade.writeAppIdDiagnosis(StepMessage.ofStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        String text = report();
        assertTrue(text.contains("❶ 米盟SDK初始化成功"));
        assertTrue(text.contains("❷ 拉取AppId配置失败"));
        // Exactly one numbered reason, the step's plain error reason, confirms that the throwable
        // write was replaced rather than appended.
        assertTrue(text.contains("原因1:\n" + DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL.getErrorReason()));
        assertFalse(text.contains("原因2"));
        // The report stops at the first failed stage, so stage three is absent even though nothing
        // marked it as failed.
        assertFalse(text.contains("❸"));

        DiagnosisFacade.writeAdConfigDiagnosis(StepMessage.ofStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        // Clearing by the name "UpidToAppidServer" empties the AppId stage, so stage two now
        // passes and the failure written to the ad-config stage becomes the one reported.
        DiagnosisFacade.clearConfigMessages("UpidToAppidServer");
        text = report();
        assertTrue(text.contains("❷ 拉取AppId配置成功") && text.contains("❸ 拉取广告配置失败"));
    }

    @Test
    public void testAppIdFailsTheFirstStage() throws Exception {
        freshDiagnosis();
        DiagnosisFacade.writeInitDiagnosisMessage(new InitMessage("YOUR_TEST_APP_ID"));
        String text = report();
        assertTrue(text.contains("❶ 米盟SDK初始化失败"));
        // A failed first stage ends the report, so no second stage is listed.
        assertFalse(text.contains("❷"));
    }

    @Test
    public void disabledDiagnosisDropsWritesAndReportsNothing() throws Exception {
        freshDiagnosis();
        // Turning diagnosis off after the fresh init makes the next write and the report broadcast
        // no-ops.
        DiagnosisFacade.initDiagnosis(context, false);
        DiagnosisFacade.writeAppIdDiagnosis(StepMessage.ofStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        ShadowLog.clear();
        context.sendBroadcast(new Intent("com.xiaomi.ad.mediation.diagnosis"));
        shadowOf(Looper.getMainLooper()).idle();
        // There is no report to poll for, so a fixed wait gives any stray report time to be logged
        // before the empty check.
        Thread.sleep(200);
        assertTrue(ShadowLog.getLogsForTag("Mediation-Diagnosis").isEmpty());
        DiagnosisFacade.initDiagnosis(context, true);
        // The AppId failure written while disabled was dropped, so after re-enabling the stage
        // reports success.
        assertTrue(report().contains("❷ 拉取AppId配置成功"));
    }

    /** A task against the local server, answering what parseBody returns. */
    private static class Task extends BaseTask {
        /**
         * Base for each request. createRequest wraps it in an HttpRequest and adds one parameter.
         */
        final String url;
        /**
         * Receives Integer error codes from onError and "success ..." strings from onSuccess, so
         * tests can compare either with assertEquals.
         */
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        Task(String url) {
            // The name ties this task to the AppId diagnosis stage;
            // refusedConnectionIsRecordedInAppIdStage relies on it.
            super("UpidToAppidServer");
            this.url = url;
            setListener(new Callback() {
                @Override
                public void onError(int code) {
                    results.add(code);
                }

                @Override
                public void onSuccess(Object parsed) {
                    // The thread name is included so tests can check which thread delivers the
                    // callback.
                    results.add("success " + parsed + " on " + Thread.currentThread().getName());
                }
            });
        }

        @Override
        public HttpRequest createRequest() {
            HttpRequest request = new HttpRequest(url);
            request.e("isbase64", "true");
            return request;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object parseBody(String text) {
            // Returning null for "bad" is how tests make BaseTask treat a 200 answer as invalid;
            // any other text passes through as the parsed result.
            return "bad".equals(text) ? null : text;
        }

        Object next() throws InterruptedException {
            // Waits up to 15 s and returns null on timeout, which then fails the caller's
            // assertEquals.
            return results.poll(15, TimeUnit.SECONDS);
        }
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/t";
    }

    @Test
    public void baseTaskDeliversParsedBodyOnWorkingThread() throws Exception {
        Task task = new Task(url());
        task.start(context);
        // The success callback runs on a thread named "WorkingThread", not on the test thread.
        assertEquals("success ok on WorkingThread", task.next());
        assertEquals("isbase64=false", queries.get(0));
        // The task is no longer running once its result is delivered, which lets the same task be
        // started again.
        assertFalse(task.isRunning());
    }

    @Test
    public void baseTaskErrorPaths() throws Exception {
        Task task = new Task(url());
        // One task is reused for three runs; each next() takes exactly that run's outcome. A 500
        // status is reported as INVALID_RESPONSE.
        status = 500;
        task.start(context);
        assertEquals(Error.INVALID_RESPONSE.value(), task.next());
        status = 200;
        // An empty body is sent with no content, which gives NULL_RESPONSE. "bad" is accepted by
        // HTTP but parseBody maps it to null, which gives INVALID_RESPONSE.
        body = "";
        task.start(context);
        assertEquals(Error.NULL_RESPONSE.value(), task.next());
        body = "bad";
        task.start(context);
        assertEquals(Error.INVALID_RESPONSE.value(), task.next());
    }

    @Test
    public void refusedConnectionIsRecordedInAppIdStage() throws Exception {
        freshDiagnosis();
        // With the server stopped before the task starts, the connection is refused.
        server.stop(0);
        Task task = new Task(url());
        task.start(context, 2000);
        assertEquals(Error.EXCEPTION.value(), task.next());
        String text = report();
        assertTrue(text.contains("❷ 拉取AppId配置失败"));
        // getThrowableReason("") gives the connect-exception reason text, which the report shows
        // under the AppId stage.
        assertTrue(text.contains(DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT.getThrowableReason("")));
    }

    @Test
    public void secondStartInFlightIsIgnoredAndCancelAllowsRestart() throws Exception {
        Task task = new Task(url());
        task.start(context);
        // A second start while the first is in flight is ignored: only one result arrives within
        // 300 ms and the server sees only one request.
        task.start(context);
        task.next();
        assertNull(task.results.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, queries.size());

        task.start(context);
        // Cancel clears the running flag straight away, so the following start is not ignored.
        task.cancel();
        assertFalse(task.isRunning());
        task.start(context);
        assertEquals("success ok on WorkingThread", task.next());
    }
}
