/*
 * Wraps one private SharedPreferences file, chosen by name at construction, as a string key-value
 * store; writes use apply, so they reach disk asynchronously while later reads already see the new
 * value.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences prefs;

    public PreferenceStore(Context ctx, String fileName) {
        prefs = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }


    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

}
