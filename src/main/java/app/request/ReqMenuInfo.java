/*
 * Builds a signed POST body from app and device parameters at construction; requestMenu sends it
 * to the account init URL and returns the reply decoded by ReqBase.parseResponse. The query string
 * goes through a_2.d with REQUEST_KEY and then v_2.a. encrypt signs the result with the app key,
 * and both go into a form body p=...&devAppId=...&sign=.... The body is fixed in the constructor,
 * so one instance sends the same request on every call.
 */
package app.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.model2.AppInfo2;

import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.b_2;
import com.xiaomi.gamecenter.sdk.utils.a_2;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReqMenuInfo extends ReqBase {
    /**
     * Stays null if building the body throws, and requestMenu then posts it as null.
     */
    byte[] body = null;
    private final Context context;

    public ReqMenuInfo(Context ctx, AppInfo2 appInfo) {
        this.context = ctx;
        StringBuilder stringBuilder = new StringBuilder();
        String imei = com.xiaomi.gamecenter.sdk.b_2.e;
        // Without this, StringBuilder would append the text "null" for a missing imei.
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        // This versionName is used only for extraSDKVersion. The safeCenterVer parameter instead
        // comes from getSafeCenterVersion, which reads the version code of a different package.
        String safeCenterVer = getPackageVersionName(this.context, "com.xiaomi.gamecenter.sdk.service");
        stringBuilder.append("devAppId=");
        stringBuilder.append(appInfo.getAppIdString());
        stringBuilder.append("&packageName=");
        stringBuilder.append(this.context.getPackageName());
        stringBuilder.append("&appKey=");
        stringBuilder.append(appInfo.getAppKey());
        stringBuilder.append("&imei=");
        stringBuilder.append(imei);
        stringBuilder.append("&sdkVersion=");
        stringBuilder.append("SDK_MI_SP_3.4.3");
        stringBuilder.append("&channel=");
        // The same channel value is sent under both channel and currentChannel.
        stringBuilder.append(com.xiaomi.gamecenter.sdk.b_2.s(this.context));
        stringBuilder.append("&ua=");
        stringBuilder.append(com.xiaomi.gamecenter.sdk.b_2.h);
        stringBuilder.append("&currentChannel=");
        stringBuilder.append(com.xiaomi.gamecenter.sdk.b_2.s(this.context));
        stringBuilder.append("&imeiMd5=");
        stringBuilder.append(com.xiaomi.gamecenter.sdk.b_2.g);
        stringBuilder.append("&firstChannel=");
        stringBuilder.append(com.xiaomi.gamecenter.sdk.a_2.b(this.context, appInfo.getAppIdString()));
        stringBuilder.append("&oaid=");
        stringBuilder.append(com.xiaomi.gamecenter.sdk.b_2.u());
        stringBuilder.append("&safeCenterVer=");
        stringBuilder.append(getSafeCenterVersion(this.context));
        stringBuilder.append("&isMulti=");
        stringBuilder.append(1);
        // Added only when that package is installed and has a version name; for example, "2.1"
        // gives SDK_TY_2.1.
        if (!TextUtils.isEmpty(safeCenterVer)) {
            stringBuilder.append("&extraSDKVersion=");
            stringBuilder.append("SDK_TY_" + safeCenterVer);
        }
        try {
            byte[] encryptBytes = a_2.d(stringBuilder.toString(), RequestConstants.REQUEST_KEY.getBytes());
            String encryptParam = v_2.a(encryptBytes);
            String signature = encrypt(encryptParam.getBytes(), appInfo.getAppKey());
            // p and sign are URL-encoded so their characters survive in the form body.
            body = ("p=" + URLEncoder.encode(encryptParam, "UTF-8") + "&devAppId=" + appInfo.getAppIdString() + "&sign=" + URLEncoder.encode(signature, "UTF-8")).getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static long getSafeCenterVersion(Context context) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context}, null, null, true, 1022, new Class[]{Context.class}, Long.TYPE);
        if (hookResult.handled) {
            // The result is cast to Long and unboxed, so a handled hook must return a non-null
            // Long.
            return (Long) hookResult.result;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.miui.securitycenter", 0);
            // From API 28 the long version code is read; earlier releases only have the int
            // versionCode field. A missing package or any other error gives 0.
            if (Build.VERSION.SDK_INT >= 28) {
                return packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    static String getPackageVersionName(Context ctx, String packageName) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{ctx, packageName}, null, null, true, 1021, new Class[]{Context.class, String.class}, String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            // Null when the package is not installed; versionName itself may also be null.
            return packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return null;
    }

    public JSONObject requestMenu() {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], this, null, false, 1020, new Class[0], JSONObject.class);
        if (hookResult.handled) {
            return (JSONObject) hookResult.result;
        }
        // Returns null when sending throws or yields no response; otherwise it returns
        // parseResponse's result, which is null if decoding fails.
        QHttpRequest request = QHttpRequest.a(ServerUrls.getAccountInitUrl(), QHttpRequest.RequestMethod.POST, this.body, null, true);
        b_2 response = null;
        try {
            com.xiaomi.gamecenter.sdk.request.a_2 client = new com.xiaomi.gamecenter.sdk.request.a_2();
            response = client.a(request, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            return null;
        }
        return parseResponse(response);
    }
}
