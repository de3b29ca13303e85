/*
 * Sends patch events to an analytics tracker and shares the device OAID with request building.
 * init configures the tracker and queues the OAID fetch on the background thread. That fetch
 * stores the OAID, releases the latch that getOaid waits on, sets the common properties and only
 * then marks the tracker initialized. Until that point, trackPatch drops events without any error.
 */
package app.hotfix;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OnMainThreadException;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class PatchTracker {
    private static OneTrack oneTrack;
    private static String oaid = "";
    /**
     * Counted down once by fetchOaid; getOaid waits on it for at most one second.
     */
    private static final CountDownLatch oaidLatch = new CountDownLatch(1);

    /**
     * Volatile, so that the write made on the background thread is seen by trackPatch callers on
     * other threads.
     */
    private static volatile boolean initialized;

    public static void init(Context context, String appId, final AppInfo info) {
        oneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                .setAppId(appId)
                .setMode(OneTrack.Mode.SDK)
                .setUseCustomPrivacyPolicy(true)
                .build());
        OneTrack.setDebugMode(false);
        oneTrack.setCustomPrivacyPolicyAccepted(true);
        // The fetch runs on the shared background thread. If it throws OnMainThreadException, that
        // exception is swallowed, the latch stays up and initialized stays false.
        BackgroundTaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                fetchOaid(context, info);
            }
        });
    }

    private static Map buildParams(AppInfo info) {
        final HashMap map = new HashMap();
        map.put("timestamp", SdkInitializer.timestamp());
        map.put("appId", info.appId());
        map.put("versionCode", info.versionCode());
        map.put("androidApi", "" + Build.VERSION.SDK_INT);
        map.put("osVersion", SdkInitializer.osVersion());
        // Uses whatever OAID is stored at the time of the call; fetchOaid calls this only after
        // assigning it.
        map.put("oaid", oaid);
        map.put("deviceName", SdkInitializer.deviceName());
        return map;
    }

    private static void fetchOaid(Context context, AppInfo info) {
        try {
            oaid = oneTrack.getOAID(context);
            oaidLatch.countDown();
            oneTrack.setCommonProperty(buildParams(info));
            initialized = true;
        } catch (OnMainThreadException e) {
        }
    }


    public static void trackPatch(int num, int patch_id) {
        // Events sent before initialization are dropped, not queued.
        if (!initialized)
            return;
        final HashMap map = new HashMap();
        map.put("num", num);
        map.put("patch_id", patch_id);
        track(map);
    }

    private static void track(Map map) {
        if (!initialized) {
            return;
        }
        try {
            oneTrack.track("EVENT_PATCH", map);
        } catch (Throwable e) {
        }
    }

    public static String getOaid() {
        // Waits only while the OAID is empty or the latch is still up. The wait ends after 1000 ms
        // or on interrupt, and whatever value is stored then, possibly empty, is returned.
        if (TextUtils.isEmpty(oaid) || oaidLatch.getCount() > 0) {
            try {
                oaidLatch.await(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }
        return oaid;
    }

}
