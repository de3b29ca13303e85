/*
 * create picks the gateway URL once and returns an anonymous ReportRpc bound to it. Both
 * operations build a JSON body whose operation field names the call, then hand it to post. post
 * wraps the body in a request, runs it and parses the answer. Any failure along the way becomes
 * null, which reportData returns as is and logCollect turns into false.
 */
package app.rpc;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.RequestResult;
import com.xiaomi.gamecenter.sdk.request.RequestExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import config.AppConfig;

/**
 * Builds the HTTP report gateway client: JSON POSTs of {"operation", ...} to the gateway.
 */
public abstract class ReportRpcFactory {
    public static final String STAGING_GATEWAY = "http://report-gateway-staging.example/mgw.htm";

    public static ReportRpc create(Context context, String gatewayUrl) {
        // An explicit URL wins; otherwise the staging gateway when logging is in staging mode,
        // else the configured server URL, fixed for the client's lifetime.
        final String url = !TextUtils.isEmpty(gatewayUrl) ? gatewayUrl
                : LogConfig.isStaging() ? STAGING_GATEWAY : AppConfig.serverUrl;
        return new ReportRpc() {
            @Override
            public JSONObject reportData(DataReportRequest request) {
                try {
                    JSONObject body = new JSONObject().put("operation", "reportData")
                            .put("bizType", request.bizType).put("bizData", new JSONObject(request.bizData));
                    return post(url, body);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public boolean logCollect(String content) throws JSONException {
                JSONObject answer = post(url, new JSONObject().put("operation", "logCollect").put("content", content));
                // Only an answer whose success field is true counts; a missing field reads as
                // false.
                return answer != null && answer.optBoolean("success");
            }
        };
    }

    private static JSONObject post(String url, JSONObject body) {
        QHttpRequest request = QHttpRequest.create(url, QHttpRequest.RequestMethod.POST,
                body.toString().getBytes(StandardCharsets.UTF_8), "application/json", false);
        RequestResult result = new RequestExecutor().execute(request, false);
        // A missing result, any status other than 200 or a missing body all give null.
        if (result == null || result.getStatusCode() != 200 || result.getData() == null) {
            return null;
        }
        try {
            // A body that is not a JSON object also gives null.
            return new JSONObject(new String(result.getData(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }
}
