/*
 * Builds an upload body for a game role at construction, and uploadRole sends it to the role
 * upload URL. The constructor takes the user id and openId from AccountCache, or from
 * f_2.B().D().q() and q_2.l() when no record is cached. It takes a token from LoginManager, or
 * else from AccountSession, and merges these into roleInfo's JSON. That JSON goes through a_2.d
 * and v_2.a and is sent as the single form field p. The reply is read as plain JSON, not through
 * ReqBase decoding.
 */
package app.request;

import android.text.TextUtils;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.model2.AccountInfo;
import app.model2.AppInfo2;
import app.model2.RoleInfo;

import account.AccountSession;

import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.b_2;
import com.xiaomi.gamecenter.sdk.utils.a_2;
import com.xiaomi.gamecenter.sdk.utils.q_2;
import com.xiaomi.gamecenter.sdk.utils.v_2;
import com.xiaomi.gamecenter.sdk.utils.z_2;

import java.net.URLEncoder;

import login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import token.ServiceToken;

/**上报区服角色的类*/
public class ReqUploadRoleInfo {
    private static final String TAG = g_2.a + ".ReqUploadRoleInfo";
    /**
     * Used for the request body only.
     */
    private final String charset = "UTF-8";
    private byte[] body = null;
    public ReqUploadRoleInfo(RoleInfo roleInfo, AppInfo2 appInfo) {
        String uid="";
        String openId = "";
        String token = null;

        // getForUserId returns null for an empty id or when no valid cached record exists, which
        // selects the fallback branch.
        AccountCache accountCache = AccountCache.getForUserId(f_2.i.r());
        if (accountCache != null){
            uid = accountCache.getUserId();
            // getOpenId returns a boxed Long, so valueOf gives its decimal text; 42 becomes "42".
            openId = String.valueOf(accountCache.getOpenId());
        }else {
            AccountInfo accountInfo = f_2.B().D().q();
            uid = q_2.l();
            openId = accountInfo.getUidString();
        }

        // A null appId is dropped later by JSONObject.put, so the upload then carries no appId
        // key.
        String appId = appInfo != null ? appInfo.getAppIdString() : null;

        ServiceToken serviceToken = LoginManager.getInstance().getServiceToken();
        if (serviceToken != null){
            token = serviceToken.getToken();
        }
        // Falls back to the saved session when the login manager has no token or an empty one.
        if (TextUtils.isEmpty(token)) {
            AccountSession session = AccountSession.loadByAccount(appId);
            if (session != null) {
                token = session.getServiceToken();
            }
        }
        g_2.c(TAG, "ReqUploadRoleInfo_init_uid:" + uid);
        g_2.c(TAG, "ReqUploadRoleInfo_init_openId:" + openId);
        // Without roleInfo no body is built, and body stays null.
        if (roleInfo != null) {
            try {
                JSONObject roleInfoJos = roleInfo.toJSONObject();
                roleInfoJos.put("fuid", uid);
                roleInfoJos.put("openId", openId);
                roleInfoJos.put("appId", appId);
                roleInfoJos.put("sdkVersion", "SDK_MI_SP_3.4.3");
                roleInfoJos.put("ua", z_2.a());
                roleInfoJos.put("oaid", com.xiaomi.gamecenter.sdk.b_2.u());
                roleInfoJos.put("reportTime", System.currentTimeMillis());
                roleInfoJos.put("gameVersion", com.xiaomi.gamecenter.sdk.b_2.q);
                roleInfoJos.put("source", "mioauthjar");
                // logged before the token is added so the token stays out of the log
                g_2.c(TAG, "ReqUploadRoleInfo_request_params_before:" + roleInfoJos);
                // put with a null token removes the key, so no token field is sent when neither
                // source had one.
                roleInfoJos.put("token", token);
                byte[] encryptBytes = a_2.d(roleInfoJos.toString(), "REPLACE_WITH_KEY".getBytes());
                String encryptParam = v_2.a(encryptBytes);
                String requestParams = "p=" + URLEncoder.encode(encryptParam, "UTF-8");
                g_2.c(TAG, "ReqUploadRoleInfo_request_params_encode_after:" + requestParams);
                body = requestParams.getBytes(charset);
            } catch (Exception e) {
                g_2.c(TAG, "ReqUploadRoleInfo_init_error:" + g_2.f(e));
            }
        }
    }

    public JSONObject uploadRole() {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], this, null, false, 1023, new Class[0], JSONObject.class);
        if (hookResult.handled) {
            return (JSONObject) hookResult.result;
        }
        // Returns null if sending throws, if there is no response or body, or if the body is not
        // valid JSON.
        QHttpRequest request = QHttpRequest.a(ServerUrls.getRoleInfoUploadUrl(), QHttpRequest.RequestMethod.POST, body, null, true);
        b_2 response = null;
        JSONObject jos = null;
        try {
            com.xiaomi.gamecenter.sdk.request.a_2 client = new com.xiaomi.gamecenter.sdk.request.a_2();
            response = client.a(request, false);
        } catch (Exception e) {
            g_2.c(TAG, "ReqUploadRoleInfo_uploadRole_error:" + g_2.f(e));
            return jos;
        }
        g_2.c(TAG, "ReqUploadRoleInfo_uploadRole_response:" + response);
        if (response != null) {
            byte[] responseBody = response.a();
            if (responseBody != null) {
                try {
                    // new String without a charset decodes with the platform default charset.
                    jos = new JSONObject(new String(responseBody));
                } catch (JSONException e) {
                    g_2.c(TAG, "ReqUploadRoleInfo_uploadRole_error1:" + g_2.f(e));
                }
            }
        }
        return jos;
    }
}
