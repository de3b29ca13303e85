/*
 * Wraps one OneTrack instance shared by the whole process. configure creates and sets up the
 * tracker, init adds the common and dynamic properties, and track logs each event and then sends
 * it. StatsReporter drives the order, calling configure from its init and this init from
 * ensureInit. getInstance gives every caller the same object from a holder class. The provider
 * reads the fuid and trackId fields whenever it is asked, so setFuid and setTrackId affect events
 * tracked after those calls.
 */
package app.track;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.b_2;
import com.xiaomi.gamecenter.sdk.log.c_2;
import com.xiaomi.gamecenter.sdk.log.e_2;
import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OnMainThreadException;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

/**
 * 上报管理
 */
public class TrackManager {

    private static final String TAG = g_2.a + ".OneTrackManager";

    /**
     * These start as empty strings, so events tracked before setFuid or setTrackId get empty fuid
     * and track_id values from the provider.
     */
    private String trackId = "";
    private String fuid = "";
    private String appId = "";
    private String sdkVersion = "";
    private OneTrack oneTrack;

    private TrackManager() {
    }

    public static abstract class InstanceHolder {
        /**
         * The JVM initialises this holder on first access, which gives one thread-safe instance
         * without locking.
         */
        private static final TrackManager instance = new TrackManager();
    }

    public static TrackManager getInstance() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], null, null, true, 1075, new Class[0], TrackManager.class);
        if (invokeResult.handled) {
            return (TrackManager) invokeResult.result;
        }
        return InstanceHolder.instance;
    }

    /**
     * 设置公共属性并注册动态公共属性
     */
    public void init(Context context) {
        if (!PatchHook.invokeHook(new Object[]{context}, this, null, false, 1077, new Class[]{Context.class}, Void.TYPE).handled) {
            setCommonProperties(context);
            registerDynamicProperties();
        }
    }

    /**
     * 注册动态公共属性
     */
    void registerDynamicProperties() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 1081, new Class[0], Void.TYPE).handled) {
            return;
        }
        // getDynamicProperty builds a fresh map from the current fields each time the tracker
        // calls it with an event name, so no snapshot is taken here. This method needs configure
        // to have set oneTrack.
        oneTrack.setDynamicCommonProperty(new OneTrack.ICommonPropertyProvider() {
            @Override
            public Map getDynamicProperty(String eventName) {
                InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{eventName}, this, null, false, 1082, new Class[]{String.class}, Map.class);
                if (invokeResult.handled) {
                    return (Map) invokeResult.result;
                }
                g_2.c("addDynamicCommonProperty", "dynamic   eventName = " + eventName);
                // Events named onetrack_pa get no dynamic properties; every other name gets fuid
                // and track_id.
                if ("onetrack_pa".equals(eventName)) {
                    return null;
                }
                HashMap map = new HashMap();
                map.put("fuid", fuid);
                map.put("track_id", trackId);
                return map;
            }
        });
    }

    void setCommonProperties(Context context) {
        if (PatchHook.invokeHook(new Object[]{context}, this, null, false, 1080, new Class[]{Context.class}, Void.TYPE).handled) {
            return;
        }
        // Skipped while configure has not run. A failure while gathering any value is printed and
        // leaves the common properties unset, because setCommonProperty is reached only after all
        // seven puts succeed.
        if (this.oneTrack != null) {
            try {
                Map map = new HashMap();
                map.put("cid", b_2.s(context));
                map.put("carrier", "unknown");
                map.put("dev_appid", this.appId);
                map.put("ua", b_2.h);
                map.put("sdk_jar_version", this.sdkVersion);
                map.put("gc_ram", e_2.g(context));
                map.put("gc_rom", e_2.e());
                this.oneTrack.setCommonProperty(map);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public String getOaid(Context context) throws OnMainThreadException {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{context}, this, null, false, 1078, new Class[]{Context.class}, String.class);
        if (invokeResult.handled) {
            return (String) invokeResult.result;
        }
        // Needs configure first, because oneTrack is null before it runs.
        return this.oneTrack.getOAID(context);
    }

    public void configure(Context context, String appId, String sdkVersion) {
        if (!PatchHook.invokeHook(new Object[]{context, appId, sdkVersion}, this, null, false, 1076, new Class[]{Context.class, String.class, String.class}, Void.TYPE).handled) {
            g_2.e("checkSdkConfig", "MiGameEnhance:" + b_2.r);
            // When b_2.r is false, OAID reading is switched off before the instance is created.
            if (!b_2.r) {
                OneTrack.setNotAllowReadOaid(true);
            }
            Configuration configuration = new Configuration.Builder().setAppId("YOUR_ONETRACK_APP_ID").setMode(OneTrack.Mode.SDK).setInternational(false).setExceptionCatcherEnable(false).setUseCustomPrivacyPolicy(true).build();
            this.oneTrack = OneTrack.createInstance(context.getApplicationContext(), configuration);
            // appId and sdkVersion are stored below, and setCommonProperties reads them later,
            // during init.
            this.oneTrack.setCustomPrivacyPolicyAccepted(true);
            OneTrack.setDisable(false);
            OneTrack.setTestMode(false);
            OneTrack.setDebugMode(c_2.a());
            this.appId = appId;
            this.sdkVersion = sdkVersion;
        }
    }

    public void track(String eventName, HashMap hashMap) {
        // Events sent before configure are dropped, because oneTrack is still null.
        if (!PatchHook.invokeHook(new Object[]{eventName, hashMap}, this, null, false, 1079, new Class[]{String.class, HashMap.class}, Void.TYPE).handled && this.oneTrack != null) {
            try {
                // For the map {ac=xmsdk, num=3}, the line reads event=EVENT_LOGIN,ac=xmsdk,num=3,
                // with key order left to HashMap. Null values are left out of the line but stay in
                // the map that is sent.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("event=").append(eventName).append(",");
                if (hashMap != null) {
                    for (Object key : hashMap.keySet()) {
                        Object value = hashMap.get(key);
                        if (value != null) {
                            stringBuilder.append(key).append("=").append(value).append(",");
                        }
                    }
                }
                g_2.c(TAG, stringBuilder.toString());
            } catch (Exception e) {
            }
            // Runs even if building the log line above failed, since that failure is caught.
            this.oneTrack.track(eventName, hashMap);
        }
    }

    /**
     * @param fuid 用户标识
     */
    void setFuid(String fuid) {
        this.fuid = fuid;
    }

    /**
     * @param trackId 用于标识一次调用
     */
    void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
