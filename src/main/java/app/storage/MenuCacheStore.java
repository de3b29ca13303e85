/*
 * Stores the encoded float-menu body with the app id as key, so each app id keeps only its latest
 * value.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.SdkContext;

/**
 * Keeps the encoded float-menu answer per app id in the "float_menu_cache" preferences.
 */
public abstract class MenuCacheStore {
    public static void save(String appId, String encodedBody) {
        Context context = SdkContext.getAppContext();
        // Does nothing before the SDK context is set or without an app id.
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        // apply writes to disk in the background and returns at once.
        context.getSharedPreferences("float_menu_cache", Context.MODE_PRIVATE).edit().putString(appId, encodedBody).apply();
    }
}
