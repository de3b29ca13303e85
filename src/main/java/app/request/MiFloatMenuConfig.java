/*
 * Fetches the floating-menu configuration for one app with a plain GET, caches successful replies
 * under the app id, and parses the JSON into FloatMenuInfo. The constructor reads the staging flag
 * from LogConfig once, so fetchMenuInfo uses the host chosen at construction time. Any failure
 * while building the query, reading the reply or parsing it ends in null rather than an exception.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.DeviceInfo;
import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.log.SdkLog;
import com.xiaomi.gamecenter.sdk.utils.ByteEncoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.menu.FloatMenuInfo;
import app.model2.AppInfo2;
import app.storage.MenuCacheStore;

import org.json.JSONObject;

public class MiFloatMenuConfig {

    private static final String TAG = SdkLog.TAG_PREFIX + ".MiFloatMenuConfig";

    private AppInfo2 appInfo;

    /**
     * Set once in the constructor, it picks the staging or production host in fetchMenuInfo.
     */
    private boolean staging;

    private Context context;

    public MiFloatMenuConfig(Context context, AppInfo2 appInfo) {
        this.staging = false;
        this.context = context;
        this.appInfo = appInfo;
        this.staging = LogConfig.isStaging();
    }

    public FloatMenuInfo fetchMenuInfo() {
        // A hook that reports handled replaces the whole fetch, caching included.
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 1008, new Class[0], FloatMenuInfo.class);
        if (invokeResult.handled) {
            return (FloatMenuInfo) invokeResult.result;
        }
        if (this.appInfo == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(this.staging ? "http://10.38.164.188/knights/contentapi/setting/sdk/menu/list?" : "https://app.game-content.example/knights/contentapi/setting/sdk/menu/list?");
            stringBuilder.append("devAppId=" + this.appInfo.getAppIdString());
            stringBuilder.append("&imeiMd5=" + DeviceInfo.imeiMd5);
            stringBuilder.append("&imeiSha1=" + DeviceInfo.imeiSha1);
            stringBuilder.append("&sdkVersion=SDK_MI_SP_3.4.3");
            // Only the user agent is URL-encoded, and any exception while building the query
            // returns null.
            stringBuilder.append("&ua=" + URLEncoder.encode(DeviceInfo.userAgent, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
        // This stays empty unless the server answers 200, so any other status or an I/O error ends
        // in the null return below.
        String response = "";
        SdkLog.logWithTag(TAG, "Menu Info request=" + stringBuilder.toString());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(stringBuilder.toString()).openConnection();
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setUseCaches(true);
            conn.setInstanceFollowRedirects(true);
            // Only the connect timeout is set, so reads use the connection's default.
            conn.setConnectTimeout(2000);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a trailing newline, so a one-line body "{}" becomes "{}\n".
                    // JSONObject ignores the trailing whitespace.
                    response = response + line + "\n";
                }
                conn.disconnect();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        SdkLog.logWithTag(TAG, "Menu Info response = " + response);
        try {
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            JSONObject jsonResult = new JSONObject(response);
            // 请求成功时缓存菜单数据
            if (jsonResult.optInt("errCode") == 200) {
                // The check reads errCode from the body, not the HTTP status. The raw response
                // bytes are encoded with ByteEncoder and stored under the app id string.
                MenuCacheStore.save(this.appInfo.getAppIdString(), ByteEncoder.encode(response.getBytes()));
            }
            SdkLog.logWithTag(TAG, "Menu Info Result=" + jsonResult.toString());
            // Parsing happens even when errCode is not 200, so an error body still reaches
            // FloatMenuInfo.fromJson.
            return FloatMenuInfo.fromJson(jsonResult);
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }
}
