/*
 * Resolves the app's channel string, first from the "cid" field stored in the installed APK and,
 * when that is empty, from the market referrer. getChannelFromApk locates the APK through
 * ChannelHelper, resolveChannel reads it and falls back to getChannel, and readApkValue turns
 * every failure into an empty string.
 */
package channel;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public abstract class ApkChannel {

    public static String getChannel(Context context){
        return ChannelHelper.getChannelFromMarket(context, null);
    }

    public static String getChannelFromApk(Context context) {
        String channel = null;
        if (context == null) {
            ChannelHelper.logError("context must not be empty!");
        } else {
            File apkFile = ChannelHelper.getApkFile(context);
            channel = resolveChannel(context, apkFile);
        }
        return channel;
    }

    /**
     * Returns the APK "cid" value when it is non-empty; otherwise it returns the market referrer's
     * source, which may itself be "" or null.
     */
    public static String resolveChannel(Context context, File apk) {
        String channel = readApkValue(context, apk, "cid");
        if (!TextUtils.isEmpty(channel)) {
            ChannelHelper.logDebug("Got the channel from apk,channel:" + channel);
        } else {
            ChannelHelper.logError("The apk's channel is null");
        }
        if (TextUtils.isEmpty(channel)) {
            channel = getChannel(context);
        }
        return channel;
    }

    /**
     * Yields "" for a null context, a missing file, a thrown read error or an empty value, so
     * callers only need to test for emptiness.
     */
    private static String readApkValue(Context context, File apk, String key) {
        String def = "";
        if (context == null) {
            ChannelHelper.logError("context must not be empty!");
            return "";
        } else if (apk == null || !apk.exists()) {
            ChannelHelper.logError("apk is not exist!");
            return "";
        } else {
            String value = null;
            try {
                value = ChannelHelper.readApkField(apk, key);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(value)) {
                def = value;
            }
            return def;
        }
    }
}
