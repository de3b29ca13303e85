/*
 * Fetches a user's level data with one GET request and turns the reply's data object into a
 * LevelInfo. The debug flag chooses the endpoint, and the user id and URL-encoded token go in the
 * query string. A failed request, a missing body, a non-200 code or a missing data object gives
 * null. Other failures are rethrown unchecked through sneakyThrow.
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
import app.model2.LevelInfo;

import org.json.JSONObject;

public abstract class LevelInfoFetcher {

    private static String getLevelUrl() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], null, null, true, 956, new Class[0], String.class);
        if (invokeResult.handled) {
            return (String) invokeResult.result;
        }
        // Debug builds call a staging host over plain HTTP; other builds call the production HTTPS
        // host.
        return LogConfig.isDebug() ? "http://staging-level.example/vip/api/sdk/user/level" : "https://game-api.example/levelvip/api/sdk/user/level";
    }

    public static LevelInfo fetchLevelInfo(Context context, long fuid, String token) {
        try {
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{context, new Long(fuid), token}, null, null, true, 955, new Class[]{Context.class, Long.TYPE, String.class}, LevelInfo.class);
            if (invokeResult.handled) {
                return (LevelInfo) invokeResult.result;
            }
            // Only the token needs URL encoding, since fuid is a long. A null token makes
            // URLEncoder.encode throw, and the outer catch rethrows that.
            QHttpRequest request = QHttpRequest.create(getLevelUrl() + "?fuid=" + fuid + "&token=" + URLEncoder.encode(token, "utf-8"), QHttpRequest.RequestMethod.GET, null, null, true);
            RequestResult baseResponse;
            try {
                // Network errors are logged and turned into null instead of propagating.
                baseResponse = new RequestExecutor().execute(request, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (baseResponse == null || baseResponse.getData() == null) {
                return null;
            }
            JSONObject baseObj = new JSONObject(new String(baseResponse.getData()));
            // Success is read from the body's code field, not the HTTP status. A missing code
            // reads as 0 and also gives null.
            if (baseObj.optInt("code") != 200) {
                return null;
            }
            JSONObject dataObj = baseObj.optJSONObject("data");
            if (dataObj != null) {
                return new LevelInfo(dataObj);
            }
            return null;
        } catch (Throwable t) {
            // Malformed JSON and encoding errors are rethrown unchanged, without a throws clause
            // on this method.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced. It only lets callers write throw
        // sneakyThrow(t), so the compiler sees the branch end.
        throw (T) thrown;
    }
}
