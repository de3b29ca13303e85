/*
 * Reads, writes and removes string values in the "gamesdk" shared preferences file, always through
 * the application context. get returns an empty string for a missing key. Writes use apply, so
 * they are saved asynchronously.
 */
package app.hotfix;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsHelper {
    public static String get(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences("gamesdk", 0).getString(key, "");
    }

    public static void remove(Context context, String key) {
        context.getApplicationContext().getSharedPreferences("gamesdk", 0).edit().remove(key).apply();
    }

    public static void put(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("gamesdk", 0).edit();
        edit.putString(key, value);
        edit.apply();
    }
}
