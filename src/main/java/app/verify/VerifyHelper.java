/*
 * Runs a real-name check for the signed-in game account and, when the server does not clear it,
 * opens MiVerifyActivity on a web page that carries the account ids. An instance holds one
 * account's ids and starts VerifyTask, which sends a VerifyRequest off the main thread. Back on
 * the main thread, the task parses the JSON reply, updates login state through SdkFacade, and then
 * either reports success to the callback or calls startVerifyActivity with a URL from
 * buildVerifyUrl. The static showVerifyDialog and startVerifyActivity open the page directly, and
 * every callback given to startVerifyActivity joins a shared static list until clearCallbacks.
 * Each method first offers its arguments to PatchHook and returns early when the hook reports the
 * call handled.
 */
package app.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.b_2;
import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.l_2;
import com.xiaomi.gamecenter.sdk.log.c_2;
import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.utils.k_2;
import com.xiaomi.gamecenter.sdk.utils.q_2;

import app.request.AccountCache;
import request.VerifyRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import account.AccountSession;
import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AccountInfo;
import sdk.zenvario.SdkFacade;
import app.callback.LoginParams;
import app.callback.ExitCallback;

public class VerifyHelper {

    /**
     * Shared by every instance and caller. Each startVerifyActivity call that reaches its own body
     * appends its callback, null included, and only clearCallbacks empties the list. getCallbacks
     * returns this live list itself, not a copy.
     */
    private static List callbacks = new ArrayList<l_2>();

    /**
     * configId and bgUrl start as 0 and null. Each parsed reply in handleVerifyResult overwrites
     * them, so buildVerifyUrl always reflects the latest server answer.
     */
    private int configId;
    private String bgUrl;
    private Activity activity;
    private String appId;
    private String actionType;
    private String userId;
    private String sessionId;
    private String openId;
    /**
     * Set by startVerify and read later by VerifyTask.handleVerifyResult. A second startVerify
     * before the first reply arrives replaces it for both pending tasks.
     */
    private l_2 callback;

    public VerifyHelper(Activity activity, String appId, String actionType, String userId, String sessionId, String openId) {
        this.activity = activity;
        this.appId = appId;
        this.actionType = actionType;
        this.userId = userId;
        this.sessionId = sessionId;
        this.openId = openId;
    }

    public static List getCallbacks() {
        return callbacks;
    }

    /**
     * 显示实名认证页面
     *
     * @param actionType 实名认证目的
     * @param code       响应码
     * @param callback   回调
     */
    public static void showVerifyDialog(Context activity, String actionType, int code, l_2 callback) {
        // an installed patch may take over this call
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{activity, actionType, new Integer(code), callback}, null, null, true, 2070, new Class[]{Context.class, String.class, Integer.TYPE, l_2.class}, Void.TYPE);
        if (invokeResult.handled) return;
        // The page opens only while f_2.B().D().q() returns an account, and startVerifyActivity's
        // last fallback reads that object. Otherwise the callback's b() is called at once.
        if (f_2.B().D().q() != null) {
            startVerifyActivity(activity, null, actionType, code, null, null, null, callback);
        } else {
            if (callback != null) {
                callback.b();
            }
        }
    }

    /**
     * 启动实名认证Activity
     *
     * @param url        不需要拼接
     */
    public static void startVerifyActivity(final Context activity, String url, String actionType, int code, String _userId, String _sessionId, String _openId, l_2 callback) {

        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{activity, url, actionType, new Integer(code), _userId, _sessionId, _openId, callback}, null, null, true, 2071, new Class[]{Context.class, String.class, String.class, Integer.TYPE, String.class, String.class, String.class, l_2.class}, Void.TYPE);
        // The callback is recorded before any early return below, so even the low-version exit
        // leaves it in the shared list.
        if (!invokeResult.handled) {
            callbacks.add(callback);
            String userId;
            String sessionId;
            String openId;
            // Caller ids are used only when both the user id and the open id are non-empty; the
            // session id is taken as given, even if empty. Otherwise the ids come from the
            // AccountCache for the current app id, and failing that from the account object.
            if (!TextUtils.isEmpty(_userId) && !TextUtils.isEmpty(_openId)) {
                userId = _userId;
                sessionId = _sessionId;
                openId = _openId;
            } else {
                AccountCache cache = AccountCache.getForUserId(f_2.B().D().r());
                if (cache != null) {
                    userId = cache.getUserId();
                    openId = String.valueOf(cache.getOpenId());
                    sessionId = cache.getToken();
                } else {
                    AccountInfo accountInfo = f_2.B().D().q();
                    userId = q_2.l();
                    openId = accountInfo.getUidString();
                    sessionId = accountInfo.getSessionId();
                    // An empty user id from q_2.l() ends the flow with a short toast saying the
                    // game service version is too low and a call to the callback's b(). No
                    // activity is started.
                    if (TextUtils.isEmpty(userId)) {
                        Toast.makeText(activity, "游戏服务版本过低", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.b();
                        }
                        return;
                    }
                }
            }
            StringBuffer sb;
            // A caller-supplied URL is used unchanged. Only an empty one is built here, with
            // configId fixed at 0 and no token or bgUrl, unlike buildVerifyUrl. Values are joined
            // without URL encoding, and c_2.b() picks which of two base pages is used.
            if (TextUtils.isEmpty(url)) {
                sb = new StringBuffer();
                if (c_2.b()) {
                    sb.append("http://fe-staging.example/sdk-fe/realname/index.html?");
                } else {
                    sb.append("https://static.example/pages/realname/index.html?");
                }
                sb.append("fuid=" + userId + "&");
                sb.append("cid=" + b_2.s(activity) + "&");
                sb.append("sid=" + sessionId + "&");
                sb.append("configId=0&");
                sb.append("appid=" + f_2.B().D().r() + "&");
                sb.append("ua=" + b_2.h + "&");
                sb.append("status=" + code + "&");
                sb.append("ver=SDK_MI_SP_3.4.3&");
                sb.append("actionType=" + actionType + "&");
                sb.append("pid=7010");
                url = sb.toString();
            }
            Bundle bundle = new Bundle();
            bundle.putString("_url", url);
            bundle.putInt("_code", code);
            bundle.putBoolean("_visitorMode", false);
            bundle.putString("_actionType", actionType);
            bundle.putString("_uId", userId);
            bundle.putString("_session", sessionId);
            bundle.putString("_openId", openId);
            // The top activity is preferred so the page opens over what is showing; the passed
            // context is the fallback.
            Context context = SdkFacade.getTopActivity();
            if (context == null) {
                context = activity;
            }
            g_2.e("MiAntiSDK", "showVerify: " + context);
            Intent intent = new Intent(context, MiVerifyActivity.class);
            intent.putExtra("_bundle_info", bundle);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context. REORDER_TO_FRONT brings an existing MiVerifyActivity in the
            // task forward instead of stacking a second one.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }


    }

    public static void clearCallbacks() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], null, null, true, 2069, new Class[0], Void.TYPE);
        if (invokeResult.handled) return;
        callbacks.clear();

    }

    /**
     * Builds the page address from this instance's ids plus configId and bgUrl from the last
     * reply. Example: after a reply with configId 3 and an empty bgUrl, code 405 gives a query
     * with status=405 and configId=3, ending in pid=7010, with no bgUrl parameter. A token
     * parameter is added only when AccountSession finds a session for appId.
     */
    public String buildVerifyUrl(int code) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{new Integer(code)}, this, null, false, 2068, new Class[]{Integer.TYPE}, String.class);
        if (invokeResult.handled) {
            return (String) invokeResult.result;
        } else {
            StringBuffer sb = new StringBuffer();
            if (c_2.b()) {
                sb.append("http://fe-staging.example/sdk-fe/realname/index.html?");
            } else {
                sb.append("https://static.example/pages/realname/index.html?");
            }
            AccountSession session = AccountSession.loadByAccount(this.appId);
            sb.append("fuid=" + this.userId + "&");
            sb.append("cid=" + b_2.s(this.activity) + "&");
            sb.append("sid=" + this.sessionId + "&");
            if (session != null) {
                sb.append("token=" + session.getServiceToken() + "&");
            }
            sb.append("appid=" + this.appId + "&");
            sb.append("status=" + code + "&");
            sb.append("ua=" + b_2.h + "&");
            sb.append("ver=SDK_MI_SP_3.4.3&");
            sb.append("actionType=" + this.actionType + "&");
            sb.append("configId=" + this.configId + "&");
            // Only bgUrl is URL-encoded, because it is itself an address. If UTF-8 encoding
            // throws, the parameter is left out and the rest of the URL is still built.
            if (!TextUtils.isEmpty(this.bgUrl)) {
                try {
                    sb.append("bgUrl=" + URLEncoder.encode(this.bgUrl, "UTF-8") + "&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            sb.append("pid=7010");
            g_2.d("VerifyNameUrl:" + sb.toString());
            return sb.toString();
        }
    }

    /**
     * 调用实名接口
     */
    public void startVerify(l_2 callback) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{callback}, this, null, false, 2067, new Class[]{l_2.class}, Void.TYPE);
        if (invokeResult.handled) return;
        // The callback must be stored before the task starts, because handleVerifyResult reads
        // this field. The task copies userId, sessionId and actionType now, but it reads activity,
        // appId and openId from this instance when it runs.
        this.callback = callback;
        VerifyTask verifyTask = new VerifyTask(this.userId, this.sessionId, this.actionType);
        // Runs on the executor returned by k_2.b() with an empty Integer array, which
        // doInBackground casts back to Integer[].
        verifyTask.executeOnExecutor(k_2.b(), new Integer[0]);
    }

    /**
     * An inner, non-static class, so it can reach the outer activity, appId, openId, callback,
     * configId and bgUrl. doInBackground and onPostExecute only forward to requestVerify and
     * handleVerifyResult.
     */
    public class VerifyTask extends AsyncTask {
        private String userId;
        private String sessionId;
        private String actionType;

        public VerifyTask(String userId, String sessionId, String actionType) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.actionType = actionType;
        }

        public String requestVerify(Integer... voids) {
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{voids}, this, null, false, 2072, new Class[]{Integer[].class}, String.class);
            if (invokeResult.handled) {
                return (String) invokeResult.result;
            } else {
                // Any exception while building or executing the request leaves the result empty,
                // and handleVerifyResult turns that into code -1.
                String result = "";
                try {
                    VerifyRequest v = new VerifyRequest(activity, actionType, appId, userId, sessionId, openId);
                    result = v.execute();
                    g_2.c("verify result=====", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

        }

        public void handleVerifyResult(String result) {
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{result}, this, null, false, 2073, new Class[]{String.class}, Void.TYPE);
            if (invokeResult.handled) return;
            super.onPostExecute(result);
            int verifyCode;
            String pwdRes = "";
            boolean verified;
            VerifyResult verifyResult = null;
            // Maps the reply to a code: empty text gives -1, unparsable JSON gives -2, and
            // otherwise the server's error code is used. bgUrl, configId and pwdRes change only
            // when the reply parses.
            if (TextUtils.isEmpty(result)) {
                verifyCode = -1;
                verified = false;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    verifyResult = new VerifyResult(jsonObject);
                    verifyCode = verifyResult.getErrCode();
                    verified = verifyResult.isVerified();
                    bgUrl = verifyResult.getBgUrl();
                    configId = verifyResult.getConfigId();
                    pwdRes = verifyResult.getPwdRes();
                    g_2.b("VerifyIDTask_verify_errcode=" + verifyCode);
                } catch (JSONException e) {
                    verified = false;
                    verifyCode = -2;
                    g_2.b("VerifyIDTask_onPostExecute_Exception:" + g_2.f(e));
                }
            }


            // The callback's a() runs on every outcome before any branching, so it always comes
            // before onSuccess or the page launch.
            callback.a();
            final boolean isLogin = "login".equals(actionType);
            if (isLogin) {
                // For login actions, code 404 is the only value that sets the third LoginParams
                // argument to true.
                SdkFacade.setGameParams(new LoginParams(appId, activity.getPackageName(), verifyCode == 404, false));
            }
            ExitCallback excallback = new ExitCallback(String.valueOf(userId), String.valueOf(openId), sessionId);
            excallback.setPwdRes(pwdRes);

            // Outcomes: a verified reply, and code 407 even when unverified, both register the
            // ExitCallback for login and then report success; they differ only in the verified
            // flag. Codes -2, -1 and 406 report success with no registration, and any other code
            // opens the page. Example: an empty result gives -1 and goes straight to onSuccess.
            if (verified) {
                if (isLogin) {
                    excallback.setVerified(true);
                    SdkFacade.setUserInfoProvider(excallback);
                    SdkFacade.notifyAppLaunch(activity.getPackageName());
                }
                // 实名已过
                callback.onSuccess();
            } else if (verifyCode == 407) {
                if (isLogin) {
                    excallback.setVerified(false);
                    SdkFacade.setUserInfoProvider(excallback);
                    SdkFacade.notifyAppLaunch(activity.getPackageName());
                }
                callback.onSuccess();
            } else if (verifyCode == -2 || verifyCode == -1 || verifyCode == 406) {
                callback.onSuccess();
            } else {
                //启动实名
                startVerifyActivity(activity, VerifyHelper.this.buildVerifyUrl(verifyCode), actionType, verifyCode, userId, sessionId, openId, callback);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{params}, this, null, false, 2075, new Class[]{Object[].class}, Object.class);
            if (invokeResult.handled) return invokeResult.result;
            return this.requestVerify((Integer[]) params);
        }

        /**
         * AsyncTask runs this on the main thread, so handleVerifyResult may show toasts and start
         * activities.
         */
        @Override
        public void onPostExecute(Object result) {
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{result}, this, null, false, 2074, new Class[]{Object.class}, Void.TYPE);
            if (invokeResult.handled) return;
            this.handleVerifyResult((String) result);
        }
    }

}
