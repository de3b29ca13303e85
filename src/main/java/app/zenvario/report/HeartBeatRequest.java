/*
 * Builds and posts one heartbeat as a JSON body and turns a 200 reply into a PlayTimeInfo. The
 * body carries the previous server timestamp, the heartbeat type, the package, account fields from
 * ExitCallback, device fields from LoginCallback, the game id and a sign value derived from some
 * of those fields. Any failure gives null: a non-200 status, a missing response, or an exception
 * while building or parsing. Both methods first offer their arguments to PatchHook.invokeHook and
 * return its result when handled.
 */
package app.zenvario.report;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.c_2;
import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.a_2;
import com.xiaomi.gamecenter.sdk.request.b_2;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import app.anti.AntiStateManager;
import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.callback.ExitCallback;
import app.callback.LoginCallback;
import app.callback.LoginParams;

import org.json.JSONObject;

public abstract class HeartBeatRequest {

    private static String heartbeatUrl() {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], null, null, true, 449, new Class[0], String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        // 测试环境与正式环境的请求地址
        return c_2.b() ?
                "http://anti-addiction-staging.example/behavior/heartbeatV2" :
                "https://anti-addiction.example/behavior/heartbeatV2";
    }

    public static PlayTimeInfo sendHeartBeat(Context context, int heartBeatType, PlayTimeInfo lastHeartBeat, ExitCallback callback, LoginCallback loginCallback, LoginParams loginParams, String packageName) {
        InvokeResult hookResult = PatchHook.invokeHook(
                new Object[]{context, new Integer(heartBeatType), lastHeartBeat, callback, loginCallback, loginParams, packageName},
                null, null, true, 448,
                new Class[]{Context.class, int.class, PlayTimeInfo.class, ExitCallback.class, LoginCallback.class, LoginParams.class, String.class},
                PlayTimeInfo.class);
        if (hookResult.handled) {
            return (PlayTimeInfo) hookResult.result;
        }
        JSONObject bodyJsonObject = new JSONObject();
        try {
            // 服务端返回的时间戳 包名为key 客户端记录每个应用的时间戳
            bodyJsonObject.put("lastServerTimeStamp", lastHeartBeat != null ? lastHeartBeat.getServerTimeStamp() : 0L);
            bodyJsonObject.put("heartbeatType", heartBeatType); // 上报类型 [0 离线 1 在线 2 定时]
            bodyJsonObject.put("packageName", packageName);

            long fuid = 0L;
            if (callback != null) {
                // parseLong throws on a non-numeric user id, and the catch below turns that into a
                // null result. The same fuid is sent as both fuid and di.
                fuid = Long.parseLong(callback.getUserId());
                bodyJsonObject.put("fuid", fuid);
                bodyJsonObject.put("di", fuid);
                bodyJsonObject.put("openSession", callback.getOpenSession());
                bodyJsonObject.put("pi", callback.getPwdRes());
                bodyJsonObject.put("visitor", callback.isVisitor() ? 2 : 0); // 游客 2，非游客 0
            }
            if (loginCallback != null) {
                bodyJsonObject.put("imei", loginCallback.getImei());
                bodyJsonObject.put("imsi", loginCallback.getImsi());
                bodyJsonObject.put("oaid", loginCallback.getOaid());
                bodyJsonObject.put("deviceNo", loginCallback.getDeviceNo());
                bodyJsonObject.put("ua", loginCallback.getUserAgent());
            }
            if (loginParams != null) {
                bodyJsonObject.put("gameId", loginParams.getAppId());
            }
            bodyJsonObject.put("sdkVersion", AntiStateManager.getInstance().getSdkVersion());
            long time = System.currentTimeMillis();
            bodyJsonObject.put("clientTimeStamp", time);

            // 签名！！！
            String signSource = fuid + bodyJsonObject.optString("gameId") + bodyJsonObject.optString("openSession") + bodyJsonObject.optLong("lastServerTimeStamp");
            // Chosen by the same c_2.b() check as the URL, so the key always matches the
            // endpoint's environment.
            String key = c_2.b() ? "STAGING_SIGN_KEY" : "RELEASE_SIGN_KEY";

            byte[] des = com.xiaomi.gamecenter.sdk.utils.a_2.d(signSource, key.getBytes(StandardCharsets.UTF_8));
            bodyJsonObject.put("sign", v_2.a(des));

            // The payload is serialized once and sent as is; the log copy is parsed from it, so
            // removing openSession there leaves the sent body intact.
            String payload = bodyJsonObject.toString();
            // 日志中去掉会话凭据
            JSONObject logJsonObject = new JSONObject(payload);
            logJsonObject.remove("openSession");
            g_2.c("HeartBeatReporter", "report params : " + logJsonObject);

            QHttpRequest request =
                    QHttpRequest.a(heartbeatUrl(), QHttpRequest.RequestMethod.POST, payload.getBytes(StandardCharsets.UTF_8), "application/json", true);
            b_2 response = new a_2().a(request, false);
            if (response != null) {
                g_2.c("HeartBeatReporter", "report response code : " + response.b());
                // Only HTTP 200 is parsed. code and serverTimeStamp default to 0 when absent, and
                // the package name is copied in so the caller can key the result.
                if (response.b() == HttpURLConnection.HTTP_OK) {
                    String string = new String(response.a());
                    g_2.c("HeartBeatReporter", "report response : " + string);
                    JSONObject result = new JSONObject(string);
                    PlayTimeInfo playTimeInfo = new PlayTimeInfo();
                    playTimeInfo.setCode(result.optInt("code"));
                    playTimeInfo.setServerTimeStamp(result.optLong("serverTimeStamp"));
                    playTimeInfo.setPackageName(packageName);

                    g_2.h("HeartBeatReporter", "heart beat rsp : " + playTimeInfo.getCode());
                    g_2.h("HeartBeatReporter", "heart beat rsp : " + result.optString("message"));
                    return playTimeInfo;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached on any exception, a missing response or a non-200 status.
        return null;
    }


}
