/*
 * Deletes per-user anti-addiction rows from a local SQLite table through one shared instance.
 * deleteRecords opens a fresh AntiInfoDbHelper, hands its writable database to deleteInfo, and
 * closes both afterwards, so no connection outlives a call. The inner helper owns the schema: the
 * antiInfo table in mi_anti.db, keyed by a text id that joins a package name with an account or
 * device value. Each method first passes its arguments to PatchHook.invokeHook and returns at once
 * when that result reports handled.
 */
package app.zenvario.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.gamecenter.sdk.log.g_2;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.hotfix.PatchHook;
import app.callback.ExitCallback;
import app.callback.LoginCallback;

public class AntiInfoStore {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final AntiInfoStore instance = new AntiInfoStore();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private AntiInfoStore() {
    }

    public static AntiInfoStore getInstance() {
        return instance;
    }

    void deleteRecords(Context context, ExitCallback callback, LoginCallback loginCallback, String packageName) {
        if (PatchHook.invokeHook(new Object[]{context, callback, loginCallback, packageName}, this, null, false, 474,
                new Class[]{Context.class, ExitCallback.class, LoginCallback.class, String.class}, void.class).handled) {
            return;
        }
        // A new helper per call; the first getWritableDatabase on a fresh file runs onCreate, so
        // the table exists before the delete runs.
        AntiInfoDbHelper helper = new AntiInfoDbHelper(context);
        SQLiteDatabase writeableDatabase = helper.getWritableDatabase();
        try {
            helper.deleteInfo(writeableDatabase, callback, loginCallback, packageName);
        } finally {
            // The finally block closes the database and the helper even when deleteInfo throws.
            if (writeableDatabase != null) {
                writeableDatabase.close();
            }
            helper.close();
        }
    }

    /**
     * 多应用时间信息存储数据库
     */
    public class AntiInfoDbHelper extends SQLiteOpenHelper {

        AntiInfoDbHelper(Context context) {
            super(context, "mi_anti.db", null, 1);
        }

        void deleteInfo(SQLiteDatabase wdb, ExitCallback callback, LoginCallback loginCallback, String packageName) {
            if (PatchHook.invokeHook(new Object[]{wdb, callback, loginCallback, packageName}, this, null, false, 480,
                    new Class[]{SQLiteDatabase.class, ExitCallback.class, LoginCallback.class, String.class}, void.class).handled) {
                return;
            }
            if (callback != null) {
                // Row id is the package name, a pipe, then the open id, e.g. com.a.game with open
                // id 42 gives com.a.game|42. The ExitCallback wins when both callbacks are given,
                // and with both null nothing is deleted.
                wdb.delete("antiInfo", "id=?", new String[]{packageName + "|" + callback.getOpenId()});
            } else if (loginCallback != null) {
                wdb.delete("antiInfo", "id=?", new String[]{packageName + "|" + loginCallback.getDeviceNo()});
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (PatchHook.invokeHook(new Object[]{db}, this, null, false, 476, new Class[]{SQLiteDatabase.class}, void.class).handled) {
                return;
            }
            // id is the primary key, so each package-plus-account pair holds at most one row, and
            // IF NOT EXISTS makes a repeat of this statement harmless.
            String sql = String.format(Locale.getDefault(), "CREATE TABLE IF NOT EXISTS %s"
                            + " (%s TEXT primary key, %s varchar(64),%s varchar(64), %s varchar(64), %s varchar(64), %s TEXT, %s LONG, %s LONG, %s LONG, %s LONG)",
                    "antiInfo", "id", "fuid", "openId", "openSession", "unionId", "packageName", "nano_time", "time", "uTime", "start_time");
            g_2.c("MiAntiSDK", sql);
            db.execSQL(sql);
        }

        /**
         * Schema version is 1 and this method does nothing, so raising the version in the
         * constructor would leave existing tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


}
