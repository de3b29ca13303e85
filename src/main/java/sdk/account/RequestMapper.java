/*
 * Converts between the account report's input and the gateway. The outgoing side fills a
 * DataReportRequest with the biz type "account" and three identifiers; the incoming side reads a
 * JSON answer into an AccountInfo.
 */
package sdk.account;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONObject;

/**
 * Maps the account report to the gateway request and the gateway answer back to an AccountInfo.
 */
public abstract class RequestMapper {
    public static DataReportRequest toDataReportRequest(SdkInitializer initializer) {
        DataReportRequest request = new DataReportRequest();
        request.bizType = "account";
        // Nulls become empty strings, so all three keys are always present in bizData.
        request.bizData.put("appId", initializer.appId == null ? "" : initializer.appId);
        request.bizData.put("userId", initializer.userId == null ? "" : initializer.userId);
        request.bizData.put("token", initializer.token == null ? "" : initializer.token);
        return request;
    }

    public static AccountInfo toAccountInfo(JSONObject answer) {
        AccountInfo info = new AccountInfo();
        // A null answer is treated as a network failure: ok is false, errorCode is NETWORK_ERROR,
        // and every other field keeps its default.
        if (answer == null) {
            info.ok = false;
            info.errorCode = "NETWORK_ERROR";
            return info;
        }
        // optBoolean gives false when success is missing or cannot be read as a boolean; optString
        // gives "" for a missing code or message.
        info.ok = answer.optBoolean("success");
        info.errorCode = answer.optString("resultCode");
        info.message = answer.optString("message");
        JSONObject data = answer.optJSONObject("data");
        // Without a data object, the user fields stay unset.
        if (data != null) {
            info.token = value(data, "token");
            info.userName = value(data, "userName");
            info.adultFlag = value(data, "adultFlag");
            info.userId = value(data, "userId");
            info.avatar = value(data, "avatar");
            info.phone = value(data, "phone");
            info.email = value(data, "email");
            info.extra = value(data, "extra");
        }
        return info;
    }

    private static String value(JSONObject data, String key) {
        // A missing key gives null rather than optString's "", so callers can tell absent from
        // empty: {"token":""} gives "" but {} gives null.
        return data.has(key) ? data.optString(key) : null;
    }
}
