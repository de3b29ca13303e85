/*
 * Robolectric tests for SDK classes: event reporting and tracker dispatch, APK and file downloads,
 * the resource cache, the HTTP executor, SdkContext and cache cleanup. Most results are read back
 * from ShadowLog by tag. Asynchronous download outcomes arrive through Outcomes, a queue the test
 * blocks on. DEAD_URL points at loopback port 1, where a connection is expected to fail. Reader
 * and ManualDownloader let resourceCacheRules fix the settings answers and deliver download
 * outcomes itself.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fixed upId u1, id 5 and asset v.mp4 appear in the expected report lines; only the
     * tracking strategy varies.
     */
    private static BaseAdInfo ad(int strategy) {
        return new BaseAdInfo() {
            public String getUpId() { return "u1"; }
            public long getId() { return 5; }
            public String getFirstAssetUrl() { return "v.mp4"; }
            public int getTrackingStrategyType() { return strategy; }
        };
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void reportFansOutToBothReporters() {
        // One report call logs the same line under both the ReportTracker and ExposureReporter
        // tags; a null ad still reports, with null upId and adId.
        AdEventReporter.report(ad(0), "biz", "VIEW", 7);
        String expected = "report upId=u1 adId=5 bizType=biz eventType=VIEW videoUrl=v.mp4 code=7 extra=null";
        assertEquals(List.of(expected), logs("ReportTracker"));
        assertEquals(List.of(expected), logs("ExposureReporter"));
        AdEventReporter.report(null, "biz", "VIEW", 7);
        assertTrue(logs("ExposureReporter").get(1).startsWith("report upId=null adId=null"));
    }

    @Test
    public void everyStrategyReachesReportTrackerWithOneEventIdPerCall() {
        AdTrackerDispatcher dispatcher = new AdTrackerDispatcher();
        // Strategies 0, 1 and 2 all log to ReportTracker and never to FallbackTracker, and the
        // three calls give four lines.
        dispatcher.track(null, ad(0));
        dispatcher.track(null, ad(1));
        dispatcher.trackWithExtraAndCallback(null, ad(2), new TrackExtra(), null);
        List<String> lines = logs("ReportTracker");
        assertEquals(4, lines.size());
        assertTrue(logs("FallbackTracker").isEmpty());
        // id0 runs from eventId= to the end of the first line, so endsWith compares the id and
        // anything after it. The last two lines are identical and lack that ending, so the call
        // that logs twice uses one id, and it differs from the first call's.
        String id0 = lines.get(0).substring(lines.get(0).indexOf("eventId="));
        assertEquals(lines.get(2), lines.get(3));
        assertFalse(lines.get(2).endsWith(id0));
    }

    /** A download callback that queues each outcome as text. */
    private static class Outcomes implements DownloadCallback, DownloadListener2, ResourceCacheManager.CacheListener {
        /**
         * Each callback from the three listener interfaces adds one text entry, in arrival order.
         */
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        public void onDownloadStarted(DownloadListener d) { seen.add("started"); }
        public void onDownloadProgress(DownloadListener d, int percent) { seen.add("progress " + percent); }
        public void onDownloadPaused(DownloadListener d) { seen.add("paused"); }
        public void onDownloadFinished(DownloadListener d, String path) { seen.add("finished " + path); }
        public void onDownloadFailed(DownloadListener d, int code) { seen.add("failed " + code); }
        public void onDownloadSuccess(String url, DownloadRequest request) { seen.add("success " + url); }
        public void onDownloadFailed(String url, int code) { seen.add("failed " + url + " " + code); }
        public void onCacheReady(String url) { seen.add("ready " + url); }
        public void onCacheFailed(String url) { seen.add("cache failed " + url); }

        /**
         * Waits up to ten seconds and returns null on timeout, so a missing callback fails the
         * assertion instead of hanging.
         */
        String next() throws InterruptedException {
            return seen.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void apkDownloaderFinishesWithExistingFileAndOpensIt() throws Exception {
        ApkDownloader downloader = new ApkDownloader(app);
        Outcomes outcomes = new Outcomes();
        downloader.setListener(outcomes);
        // An empty URL fails at once with code -100.
        downloader.start("", "t");
        assertEquals("failed -100", outcomes.next());

        String url = "http://127.0.0.1:1/app.apk";
        // The separator and suffix are hidden strings, so the directory and name run together.
        String path = DownloadPathUtils.getDownloadDir(app) + FileNameUtils.getFileName(url);
        // The APK file is created beforehand, so start reports it as finished with that path
        // although the URL is unreachable.
        assertTrue(new File(path).createNewFile());
        downloader.start(url, "t");
        assertEquals("finished " + path, outcomes.next());
        // openFile must start an ACTION_VIEW intent whose data path is the downloaded file.
        downloader.openFile();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(path, install.getData().getPath());
    }

    private static final String DEAD_URL = "http://127.0.0.1:1/x";

    @Test
    public void downloadManagerFailsWhileMethodNameIsHiddenAndCanRetry() throws Exception {
        DownloadManager2 manager = new DownloadManager2(app);
        Outcomes outcomes = new Outcomes();
        manager.setListener(outcomes);
        File target = File.createTempFile("download", ".bin");
        // A dead URL fails with code -1, and a second attempt fails the same way, so a failure
        // does not block a retry.
        manager.startDownload(DEAD_URL, target.getPath(), DownloadRequest.of("u1", false));
        assertEquals("failed " + DEAD_URL + " -1", outcomes.next());
        manager.startDownload(DEAD_URL, target.getPath(), DownloadRequest.of("u1", false));
        assertEquals("failed " + DEAD_URL + " -1", outcomes.next());

        // Neither the call with an empty path nor a call for a URL already in the downloading set
        // may produce any callback within 300 ms.
        manager.startDownload(DEAD_URL, "", DownloadRequest.of("u1", false));
        DownloadManager2.getDownloadingUrls(manager).add(DEAD_URL);
        manager.startDownload(DEAD_URL, target.getPath(), DownloadRequest.of("u1", false));
        assertNull(outcomes.seen.poll(300, TimeUnit.MILLISECONDS));
    }

    /** A reader over fixed answers that records which keys getString was asked for. */
    private static class Reader implements SettingsReader {
        /**
         * getString echoes its key and records it, getBoolean answers ready for any key,
         * getSecureString gives a fixed path and getEncryptedString gives path.
         */
        boolean ready;
        String path;
        final List<String> asked = new java.util.ArrayList<>();
        public String getString(String key) { asked.add(key); return key; }
        public boolean getBoolean(String key, boolean def) { return ready; }
        public String getSecureString(String key) { return "/tmp/cache-file"; }
        public String getEncryptedString(String key) { return path; }
    }

    /** A downloader whose outcome the test delivers. */
    private static class ManualDownloader extends DownloadListenerHost {
        /**
         * Records each source instead of downloading; the test delivers outcomes through
         * notifyDownloadFailed and notifyDownloadSuccess, inherited from DownloadListenerHost.
         */
        final List<String> started = new java.util.ArrayList<>();
        public void startDownload(String src, String filePath, DownloadRequest request) { started.add(src); }
    }

    @Test
    public void resourceCacheEndsFailedWithRealDownloader() throws Exception {
        ResourceCacheManager cache = new ResourceCacheManager(new Reader(), new DownloadManager2(app));
        Outcomes outcomes = new Outcomes();
        cache.addListener(outcomes);
        // With the real DownloadManager2 the dead URL ends in onCacheFailed.
        cache.requestDownload(DEAD_URL, DownloadRequest.of("u1", false));
        assertEquals("cache failed " + DEAD_URL, outcomes.next());
    }

    @Test
    public void resourceCacheRules() throws Exception {
        Reader reader = new Reader();
        ManualDownloader downloader = new ManualDownloader();
        ResourceCacheManager cache = new ResourceCacheManager(reader, downloader);
        Outcomes outcomes = new Outcomes();
        cache.addListener(outcomes);
        // A second request for a URL still pending starts no second download.
        cache.requestDownload("a", DownloadRequest.of("u1", false));
        cache.requestDownload("a", DownloadRequest.of("u1", false));
        assertEquals(List.of("a"), downloader.started);
        // A failure gives exactly one cache failed event and nothing more.
        downloader.notifyDownloadFailed("a", -1);
        assertEquals("cache failed a", outcomes.next());
        assertTrue(outcomes.seen.isEmpty());

        cache.requestDownload("a", DownloadRequest.of("u1", false));
        // A download success is reported as a cache failure while getBoolean answers false, and as
        // ready once it answers true; the cache path is then getSecureString's value.
        downloader.notifyDownloadSuccess("a", DownloadRequest.of("u1", false));
        assertEquals("cache failed a", outcomes.next());
        reader.ready = true;
        downloader.notifyDownloadSuccess("a", DownloadRequest.of("u1", false));
        assertEquals("ready a", outcomes.next());
        assertEquals("/tmp/cache-file", cache.getCachePath("a"));
        assertTrue(cache.isCacheReady("a", false));

        // resolvePath gives null for an empty URL. It returns the encrypted-string answer without
        // calling getString when that answer is non-null, and calls getString with the URL only
        // when it is null, still giving null here.
        assertNull(cache.resolvePath("", true));
        reader.path = "/p";
        assertEquals("/p", cache.resolvePath("b", true));
        assertTrue(reader.asked.isEmpty());
        reader.path = null;
        assertNull(cache.resolvePath("c", true));
        assertEquals(List.of("c"), reader.asked);
    }

    @Test
    public void httpExecutorAnswersNullAndReportsWhileMethodNameIsHidden() {
        HttpExecutor executor = new HttpExecutor();
        // A null request and failing requests all return null; each failing one logs a
        // DiagnosisReporter line with its id, and the boolean passed to create picks the download
        // step for true and the ad step for false.
        assertNull(executor.execute(null));
        assertNull(executor.execute(HttpRequest.create(DEAD_URL, "u1", true)));
        assertNull(executor.execute(HttpRequest.create(DEAD_URL, "u2", false), 1000));
        List<String> lines = logs("DiagnosisReporter");
        assertTrue(lines.get(0).startsWith("id=u1 step=KEY_EXCEPTION_WHEN_PERFORM_DOWNLOAD_REQUEST"));
        assertTrue(lines.get(1).startsWith("id=u2 step=KEY_EXCEPTION_WHEN_PERFORM_AD_REQUEST"));
    }

    @Test
    public void sdkContextKeepsFirstContextAndRunsWorkOffMainThread() throws Exception {
        // A second init with another context keeps the first app context and session id.
        SdkContext.init(app);
        Object context = SdkContext.getAppContext();
        String session = SdkContext.getSessionId();
        assertNotNull(session);
        SdkContext.init(new ContextWrapper(app));
        assertSame(context, SdkContext.getAppContext());
        assertEquals(session, SdkContext.getSessionId());
        // The main handler uses the main looper, while work posted to the work handler runs on a
        // thread other than the main looper's; the one-element array carries that thread out of
        // the lambda.
        assertEquals(Looper.getMainLooper(), SdkContext.getMainHandler().getLooper());
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] thread = new Thread[1];
        SdkContext.getWorkHandler().post(() -> {
            thread[0] = Thread.currentThread();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void cacheCleanupDeletesTheDataDirWhileOldDirNameIsHidden() throws Exception {
        SdkContext.init(app);
        // The file in the files directory, named kept, and the file in the cache directory must
        // both be gone after CacheCleanupInitializer.init.
        File kept = new File(app.getFilesDir(), "kept");
        File cacheDir = new File(Environment.getCachePath());
        File cached = new File(cacheDir, "old");
        assertTrue(kept.createNewFile() && cacheDir.mkdirs() && cached.createNewFile());
        new CacheCleanupInitializer().init(app);
        assertFalse(kept.exists());
        assertFalse(cached.exists());
    }
}
