/*
 * Tests the hotfix helpers: PatchTracker's OAID lookup and patch events, HotfixRequest parameters
 * and URLs, RsaDecryptor on bad input, the BackgroundTaskRunner thread, and PrefsHelper.
 * PatchTracker keeps its state between methods, so the a_ test runs before it is set up and the b_
 * test sets it up. Work on the background thread is waited for by posting a latch after it.
 */
package app.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.xiaomi.onetrack.OneTrack;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Methods run in name order: the first one needs PatchTracker before its init. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class HotfixTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fixed app id 12345 and version 7; params may be null, as some tests pass it.
     */
    private static AppInfo info(Map<String, String> params) {
        return new AppInfo() {
            public String appId() { return "12345"; }
            public String versionCode() { return "7"; }
            public String extra() { return "e"; }
            public Map<String, String> params() { return params; }
        };
    }

    /**
     * The runner keeps post order, as the last test checks, so a fired latch means every task
     * posted earlier has run.
     */
    private static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTaskRunner.getInstance().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static boolean patchLogged(String text) {
        // Patch events are read back from log lines tagged OneTrack that start with EVENT_PATCH.
        return ShadowLog.getLogsForTag("OneTrack").stream().anyMatch(l -> l.msg.startsWith("EVENT_PATCH") && l.msg.contains(text));
    }

    @Test
    public void a_beforeInitOaidTimesOutEmptyAndNothingIsTracked() {
        long start = System.nanoTime();
        // Before init the OAID lookup blocks for at least 900 ms and then returns the empty
        // string.
        assertEquals("", PatchTracker.getOaid());
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(900));
        // trackPatch before init logs nothing.
        PatchTracker.trackPatch(1, 1);
        assertTrue(ShadowLog.getLogsForTag("OneTrack").isEmpty());
    }

    @Test
    public void b_initReadsOaidAndTracksPatches() throws Exception {
        PatchTracker.init(context, "12345", info(null));
        // init reads the OAID on the background thread, so the test waits for that thread before
        // reading it.
        awaitBackground();
        assertEquals(OneTrack.STANDIN_OAID, PatchTracker.getOaid());
        PatchTracker.trackPatch(2, 9);
        assertTrue(patchLogged("num=2") && patchLogged("patch_id=9"));
    }

    @Test
    public void buildParamsSignsWithItsOwnTimestamp() {
        Map<String, String> params = new HashMap<>();
        params.put("extra", "from-caller");
        // Caller params are merged into the map, and a caller's extra is kept as given.
        HashMap map = HotfixRequest.buildParams(context, info(params));
        for (String key : new String[]{"appId", "versionCode", "androidApi", "deviceName", "osVersion", "oaid", "timeStamp", "extra", "sign"}) {
            assertTrue(key, map.containsKey(key));
        }
        assertEquals("from-caller", map.get("extra"));
        // The sign is recomputed from the app id and the map's own timeStamp, so the map must
        // carry the same timestamp it was signed with.
        assertEquals(SdkInitializer.sign("12345", (String) map.get("timeStamp")), map.get("sign"));
        // A null context or a null AppInfo gives an empty map instead of an exception.
        assertTrue(HotfixRequest.buildParams(null, info(null)).isEmpty());
        assertTrue(HotfixRequest.buildParams(context, null).isEmpty());
    }

    @Test
    public void getUrlPicksStagingOrProduction() {
        // Staging uses plain http, production uses https.
        assertTrue(HotfixRequest.getUrl(true).startsWith("http://"));
        assertTrue(HotfixRequest.getUrl(false).startsWith("https://"));
    }

    @Test
    public void decryptFileDecodesKeyAndRejectsForeignBlock() throws Exception {
        File empty = File.createTempFile("patch", ".bin");
        // An empty file decrypts to an empty buffer, even with a null destination.
        ByteBuffer plain = RsaDecryptor.decryptFile(empty, null);
        assertEquals(0, plain.remaining());

        File foreign = File.createTempFile("patch", ".bin");
        try (FileOutputStream out = new FileOutputStream(foreign)) {
            // A block of one repeated byte cannot be decrypted, so decryptFile throws IOException
            // with that message.
            byte[] block = new byte[256];
            java.util.Arrays.fill(block, (byte) 0x5a);
            out.write(block);
        }
        File dest = File.createTempFile("patch", ".dex");
        try {
            RsaDecryptor.decryptFile(foreign, dest);
            fail();
        } catch (IOException e) {
            assertEquals("Failed to decrypt patch block", e.getMessage());
        }
        // After the failure the destination file is deleted, even though createTempFile had
        // created it.
        assertTrue(!dest.exists());
    }

    @Test
    public void backgroundTasksRunInOrderOnTheirThread() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        BackgroundTaskRunner.getInstance().post(() -> seen.add("1 " + Thread.currentThread().getName()));
        BackgroundTaskRunner.getInstance().post(() -> seen.add("2 " + Thread.currentThread().getName()));
        awaitBackground();
        // Both tasks ran in post order on the thread named backgroundtask.
        assertEquals(java.util.Arrays.asList("1 backgroundtask", "2 backgroundtask"), seen);
    }

    @Test
    public void prefsKeepStringsUntilRemoved() {
        PrefsHelper.put(context, "patch", "v1");
        assertEquals("v1", PrefsHelper.get(context, "patch"));
        PrefsHelper.remove(context, "patch");
        // A removed key reads back as the empty string.
        assertEquals("", PrefsHelper.get(context, "patch"));
    }
}
