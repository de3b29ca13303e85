/*
 * Posts one play-time report for a package and turns a 200 reply into a PlayTimeInfo holding limit
 * and remaining-time fields. The body is p= followed by JSON with the previous server timestamp,
 * the time elapsed since the last report, account, device and game fields, and a sign value. JSON
 * or encoding errors, a missing response and any non-200 status all give null. Both methods first
 * offer their arguments to PatchHook.invokeHook and return its result when handled.
 */
package app.zenvario.report;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.c_2;
import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.a_2;
import com.xiaomi.gamecenter.sdk.request.b_2;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.anti.AntiStateManager;
import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import channel.ApkChannel;
import app.callback.ExitCallback;
import app.callback.LoginCallback;
import app.callback.LoginParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimeReportRequest {

    private static String timeReportUrl() {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], null, null, true, 468, new Class[0], String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        // 测试环境与正式环境的请求地址
        return c_2.b() ?
                "http://anti-addiction-staging.example/migc-anti-addiction/timeReportV2" :
                "https://anti-addiction.example/migc-anti-addiction/timeReportV2";
    }

    public static PlayTimeInfo sendTimeReport(Context context, PlayTimeInfo lastResp, ExitCallback callback, LoginCallback loginCallback, LoginParams loginParams, String packageName, long timeDelta) {
        InvokeResult hookResult = PatchHook.invokeHook(
                new Object[]{context, lastResp, callback, loginCallback, loginParams, packageName, new Long(timeDelta)},
                null, null, true, 467,
                new Class[]{Context.class, PlayTimeInfo.class, ExitCallback.class, LoginCallback.class, LoginParams.class, String.class,
                        long.class}, PlayTimeInfo.class);
        if (hookResult.handled) {
            return (PlayTimeInfo) hookResult.result;
        }
        JSONObject bodyJsonObject = new JSONObject();
        try {
            // 服务端返回的时间戳 包名为key 客户端记录每个应用的时间戳
            bodyJsonObject.put("serviceTimeStamp", lastResp != null ? lastResp.getServerTimeStamp() : 0L);
            // 上次上报到本次上报之间的时长
            bodyJsonObject.put("deltaTime", timeDelta);
            bodyJsonObject.put("packageName", packageName);

            long fuid = 0L;
            if (callback != null) {
                // Only JSON and encoding errors are caught here, so a NumberFormatException from a
                // non-numeric user id leaves this method and reaches the caller.
                fuid = Long.parseLong(callback.getUserId());
                bodyJsonObject.put("fuid", fuid);
                bodyJsonObject.put("openSession", callback.getOpenSession());
                bodyJsonObject.put("openId", callback.getOpenId());
                bodyJsonObject.put("pi", callback.getPwdRes());
                bodyJsonObject.put("visitor", callback.isVisitor() ? 1 : 0); // 游客 1，非游客 0
            }
            if (loginCallback != null) {
                bodyJsonObject.put("imei", loginCallback.getImei());
                bodyJsonObject.put("imsi", loginCallback.getImsi());
                bodyJsonObject.put("oaid", loginCallback.getOaid());
                bodyJsonObject.put("deviceNo", loginCallback.getDeviceNo());
                bodyJsonObject.put("ua", loginCallback.getUserAgent());
            }
            if (loginParams != null) {
                bodyJsonObject.put("devAppId", loginParams.getAppId());
                bodyJsonObject.put("isForceRealName", loginParams.isForceRealName());
                // The channel is read from the installed APK, which is the only use of context
                // here.
                bodyJsonObject.put("channel", ApkChannel.getChannelFromApk(context));
                // 获取isSingleSdk
                bodyJsonObject.put("isSingleSdk", loginParams.isSingleSdk());
            }
            bodyJsonObject.put("sdkVersion", AntiStateManager.getInstance().getSdkVersion());

            long time = System.currentTimeMillis();
            bodyJsonObject.put("clientTimeStamp", time);
            // 签名！！！
            String signSource = timeDelta + packageName + fuid + time;
            String key = c_2.b() ? "STAGING_SIGN_KEY" : "RELEASE_SIGN_KEY";

            byte[] des = com.xiaomi.gamecenter.sdk.utils.a_2.d(signSource, key.getBytes(StandardCharsets.UTF_8));
            String base64 = v_2.a(des);
            // The v_2.a output is URL-encoded before it goes into the JSON, which is sent after a
            // p= prefix.
            String sign = URLEncoder.encode(base64, "utf-8");
            bodyJsonObject.put("sign", sign);

            // Posted with a null content type; the logged copy below is built from the JSON alone,
            // without openSession.
            String payload = "p=" + bodyJsonObject.toString();
            // 日志中去掉会话凭据
            JSONObject logJsonObject = new JSONObject(bodyJsonObject.toString());
            logJsonObject.remove("openSession");
            g_2.c("MiAntiSDK", "report params : p=" + logJsonObject);

            QHttpRequest request = QHttpRequest.a(timeReportUrl(), QHttpRequest.RequestMethod.POST, payload.getBytes("UTF-8"), null, true);
            b_2 response = new a_2().a(request, false);
            if (response != null && response.b() == 200) {
                String string = new String(response.a());
                g_2.c("MiAntiSDK", "report response : " + string);
                JSONObject result = new JSONObject(string);
                PlayTimeInfo timeInfo = new PlayTimeInfo(packageName);
                timeInfo.setUserId(fuid);
                timeInfo.setFlag(false);
                timeInfo.setCode(result.optInt("retCode"));
                timeInfo.setLimitType(result.optInt("limitType"));
                // clientTime comes from System.nanoTime in milliseconds, a monotonic clock that
                // wall-clock changes do not move, unlike clientTimeStamp.
                timeInfo.setClientTime(System.nanoTime() / 1000000);
                timeInfo.setLeftMillis(result.optLong("leftMillis"));
                timeInfo.setServerTimeStamp(result.optLong("serverTimeStamp"));
                timeInfo.setTotalMillis(result.optLong("totalMillis"));
                // playedMillis is getLimitTime() minus the leftMillis set just above; this method
                // does not assign a limit time itself.
                timeInfo.setPlayedMillis(timeInfo.getLimitTime() - timeInfo.getLeftMillis());

                return timeInfo;
            }
        } catch (JSONException | UnsupportedEncodingException ignored) {
        }
        // Reached on a JSON or encoding error, a missing response or a non-200 status.
        return null;
    }


}
