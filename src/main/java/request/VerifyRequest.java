/*
 * Posts the caller's identifiers as a UTF-8 JSON body through RequestExecutor and returns the
 * response body as text. Any unusable answer gives an empty string. The constructor only stores
 * the values; all network work happens in execute, which also passes on exceptions from building
 * the JSON or from the executor.
 */
package request;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.c_2;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.RequestExecutor;
import com.xiaomi.gamecenter.sdk.request.RequestResult;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Asks the real-name service whether the user is verified; the answer text, or "" when the
 * request fails.
 */
public class VerifyRequest {
    private final Context context;
    private final String actionType;
    private final String appId;
    private final String userId;
    private final String sessionId;
    private final String openId;

    public VerifyRequest(Context ctx, String actionType, String appId, String userId, String sessionId, String openId) {
        this.context = ctx;
        this.actionType = actionType;
        this.appId = appId;
        this.userId = userId;
        this.sessionId = sessionId;
        this.openId = openId;
    }

    /**
     * The endpoint is chosen from c_2.b() on every call, so the address can change between
     * requests.
     */
    private static String url() {
        return c_2.b() ? "http://anti-addiction-staging.example/migc-anti-addiction/realname/verify"
                : "https://anti-addiction.example/migc-anti-addiction/realname/verify";
    }

    public String execute() throws Exception {
        // The body's field names are fixed by the receiving service: fuid carries the user id and
        // devAppId the app id. JSONObject.put with a null value removes that key instead of
        // sending null.
        JSONObject body = new JSONObject().put("fuid", userId).put("devAppId", appId).put("session", sessionId)
                .put("openId", openId).put("actionType", actionType).put("packageName", context.getPackageName());
        // The body goes out as UTF-8 bytes with the content type application/json.
        QHttpRequest request = QHttpRequest.create(url(), QHttpRequest.RequestMethod.POST,
                body.toString().getBytes(StandardCharsets.UTF_8), "application/json", false);
        RequestResult result = new RequestExecutor().execute(request, false);
        // A null result, a status other than 200 and missing data all become "", so callers cannot
        // tell a network failure from a refusal.
        if (result == null || result.getStatusCode() != 200 || result.getData() == null) {
            return "";
        }
        // Decoded as UTF-8 whatever charset the server declares.
        return new String(result.getData(), StandardCharsets.UTF_8);
    }
}
