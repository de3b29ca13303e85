/*
 * Builds the parameter map for a patch request and picks the request URL from a debug flag.
 * buildParams collects app, device and OAID fields, merges the caller's own params over them, and
 * then adds a signature made from the app id and the same timestamp that was placed in the map.
 */
package app.hotfix;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class HotfixRequest {
    public static HashMap buildParams(Context context, AppInfo info) {
        final HashMap map = new HashMap();
        // A null context or info gives an empty, unsigned map instead of an exception.
        if (context == null || info == null) {
            return map;
        }
        // Read once, so the timeStamp entry and the value passed to sign are the same.
        String timestamp = SdkInitializer.timestamp();
        map.put("appId", info.appId());
        map.put("versionCode", info.versionCode());

        map.put("androidApi", "" + Build.VERSION.SDK_INT);

        map.put("deviceName", SdkInitializer.deviceName());
        map.put("osVersion", SdkInitializer.osVersion());
        // This may block the calling thread for up to one second while PatchTracker waits for the
        // OAID.
        map.put("oaid", PatchTracker.getOaid());
        map.put("timeStamp", timestamp);

        map.put("extra", info.extra());
        Map<String, String> params = info.params();
        // Caller params are put after the built-in keys, so a key such as appId in params replaces
        // the default value. sign is put last, after the merge.
        if (params != null && !params.isEmpty()) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = params.get(key);
                map.put(key, value);
            }
        }

        String sign = SdkInitializer.sign(info.appId(), timestamp);
        map.put("sign", sign);
        return map;
    }

    public static String getUrl(boolean isDebug) {
        return isDebug ? "http://hotfix-service-staging.example/sdkservice/api/sdkconfig/hot/fix/package" :
                "https://hotfix-service-prod.example/sdkservice/api/sdkconfig/hot/fix/package";

    }
}
