/*
 * Asks a VIP endpoint for a user's VIP data with a single GET request and wraps the reply's data
 * object in a VipInfo. The user id and URL-encoded token go in the query string. A request error,
 * an empty body, a code other than 200 or an absent data object returns null. Any other throwable
 * is passed up unchecked through sneakyThrow.
 */
package account;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.RequestExecutor;
import com.xiaomi.gamecenter.sdk.request.RequestResult;

import java.net.URLEncoder;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.model2.VipInfo;

import org.json.JSONObject;

public abstract class VipInfoFetcher {

    private static String getVipUrl() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], null, null, true, 954, new Class[0], String.class);
        if (invokeResult.handled) {
            return (String) invokeResult.result;
        }
        // Debug builds use a staging host with an explicit port, release builds the HTTPS
        // production host; both share the same API path.
        String endPoint = LogConfig.isDebug() ? "http://staging-vip.example:8085/gamevip" : "https://game-api.example/gamevip";
        return endPoint + "/api/sdk/user/vip";
    }

    public static VipInfo fetchVipInfo(Context context, long fuid, String token) {
        try {
            // The hook takes an Object array, which is why fuid is boxed.
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{context, new Long(fuid), token}, null, null, true, 953, new Class[]{Context.class, Long.TYPE, String.class}, VipInfo.class);
            if (invokeResult.handled) {
                return (VipInfo) invokeResult.result;
            }
            // Encoding the token keeps characters such as & or = from splitting the query. A null
            // token throws inside encode and is rethrown below.
            QHttpRequest request = QHttpRequest.create(getVipUrl() + "?fuid=" + fuid + "&token=" + URLEncoder.encode(token, "utf-8"), QHttpRequest.RequestMethod.GET, null, null, true);
            RequestResult baseResponse;
            try {
                // Any exception from the executor is logged and the method returns null.
                baseResponse = new RequestExecutor().execute(request, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (baseResponse == null || baseResponse.getData() == null) {
                return null;
            }
            JSONObject baseObj = new JSONObject(new String(baseResponse.getData()));
            // The body's code field decides success; when the field is absent optInt gives 0,
            // which also returns null.
            if (baseObj.optInt("code") != 200) {
                return null;
            }
            JSONObject dataObj = baseObj.optJSONObject("data");
            if (dataObj != null) {
                return new VipInfo(dataObj);
            }
            return null;
        } catch (Throwable t) {
            // JSON parse errors and other throwables pass through unchanged, even checked ones
            // this method does not declare.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns this cast into no check, so the original throwable is thrown as
        // is.
        throw (T) thrown;
    }
}
