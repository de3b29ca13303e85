/*
 * Helper routines behind the channel lookup: locating the installed APK, reading a JSON block
 * embedded in it, querying the market content provider for a referrer, and gated logging.
 * readApkField parses what readApkInfo extracts and accepts it only when its "version" is "1.0".
 * getChannelFromMarket queries the provider, URL-decodes the third column of the first row, and
 * pulls the "source" parameter out of it. logDebug and logError print only while DebugFlags.debug
 * is true.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import apk.channel.SigningBlockChannel;

import com.xiaomi.gamecenter.channel.st.qw.ChannelReadException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public abstract class ChannelHelper {

    /**
     * Uses the sourceDir of the application info. Any exception is printed and null is returned,
     * which readApkValue then reports as a missing APK.
     */
    static File getApkFile(Context context) {
        File apkFile = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            apkFile = new File(applicationInfo.sourceDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkFile;
    }

    public static String getChannelFromMarket(Context context, String pkg) {
        String channel = "";
        if (context == null) {
            ChannelHelper.logError("context is null");
            return channel;
        }
        String referrer;
        // A non-empty pkg filters the provider query by package_name. An empty or null pkg takes
        // the unfiltered first row.
        if (!TextUtils.isEmpty(pkg)) {
            referrer = queryReferrerForPackage(context, pkg);
        } else {
            referrer = queryReferrerFromMarket(context);
        }
        ChannelHelper.logDebug("origin referrer is : " + referrer);
        if (!TextUtils.isEmpty(referrer)) {
            Uri uri = Uri.parse("referer://channel?" + referrer);
            if (uri == null) {
                return channel;
            }
            String source = uri.getQueryParameter("source");
            channel = source;
            ChannelHelper.logDebug("Got the channel from market, channel=" + source);
        }
        return channel;

    }

    /**
     * Tries the signing-block reader first and falls back to the ZIP comment (apk.channel.ApkChannel) only when that
     * yields nothing. Both read failures are swallowed, so the result may be null.
     */
    public static String readApkInfo(File apkFile) {
        String value = null;
        try {
            value = SigningBlockChannel.readChannel(apkFile, 1296648281);
        } catch (ChannelReadException e) {
        }
        if (TextUtils.isEmpty(value)) {
            try {
                value = apk.channel.ApkChannel.readChannel(apkFile);
            } catch (Exception e2) {
            }
            return value;
        }
        return value;
    }

    /**
     * Example: {"version":"1.0","cid":"abc"} with field "cid" returns "abc". A missing key makes
     * getString throw, and the catch turns that into null, as it does for unparsable JSON; a
     * different version also returns null.
     */
    static String readApkField(File apkFile, String field) {
        String info = readApkInfo(apkFile);
        if (TextUtils.isEmpty(info)) {
            ChannelHelper.logError("Apk info empty");
            return null;
        }
        ChannelHelper.logDebug("Apk info :" + info);
        try {
            JSONObject jsonObject = new JSONObject(info);
            String version = jsonObject.getString("version");
            if (version == null || !version.equals("1.0")) {
                return null;
            }
            return jsonObject.getString(field);
        } catch (Exception e) {
            Log.e("Util", "readValue error:" + e.getMessage());
            return null;
        }
    }

    private static String queryReferrerFromMarket(Context context) {
        String referrer = "";
        Uri uri = Uri.parse("content://com.xiaomi.market.provider.DirectMailProvider/referrer");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Column index 2 is read only when the cursor has at least three columns; otherwise
            // the empty referrer is returned.
            if (2 < cursor.getColumnCount()) {
                referrer = cursor.getString(2);
                if (!TextUtils.isEmpty(referrer)) {
                    try {
                        // If decoding fails, the raw undecoded value is kept and returned.
                        referrer = URLDecoder.decode(referrer, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        ChannelHelper.logDebug("referrer decode failed, msg=" + e.getMessage());
                    }
                }
            }
            // Closed on both branches, so the cursor is released whether or not a row was found.
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ChannelHelper.logError("cursor from market is null!");
            return "";
        }
        return referrer;
    }

    protected static String queryReferrerForPackage(Context context, String pkg) {
        String referrer = "";
        Uri uri = Uri.parse("content://com.xiaomi.market.provider.DirectMailProvider/referrer");
        // Same as queryReferrerFromMarket, but restricted to the row whose package_name equals
        // pkg.
        Cursor cursor = context.getContentResolver().query(uri, null, "package_name=?", new String[]{pkg}, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (2 < cursor.getColumnCount()) {
                referrer = cursor.getString(2);
                if (!TextUtils.isEmpty(referrer)) {
                    try {
                        referrer = URLDecoder.decode(referrer, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        ChannelHelper.logDebug("referrer decode failed, msg=" + e.getMessage());
                    }
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ChannelHelper.logError("cursor from market is null!");
            return "";
        }
        return referrer;
    }

    /**
     * Both log methods write under the same "apkChannelPackage" tag, so their output can be
     * filtered together.
     */
    public static void logDebug(String method) {
        if (DebugFlags.debug) {
            Log.d("apkChannelPackage", method);
        }
    }

    public static void logError(String error) {
        if (DebugFlags.debug) {
            Log.e("apkChannelPackage", error);
        }
    }
}
