/*
 * Reads the real-name JSON answer once at construction into immutable fields.
 */
package app.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name answer: its code (required), whether the user is verified, and the page settings.
 */
public class VerifyResult {
    private final int errCode;
    private final boolean verified;
    private final String bgUrl;
    private final int configId;
    private final String pwdRes;

    public VerifyResult(JSONObject json) throws JSONException {
        // getInt throws JSONException when errCode is missing or not a number, so a result never
        // exists without a code.
        errCode = json.getInt("errCode");
        // The other fields fall back to false, an empty string or 0 when missing.
        verified = json.optBoolean("verified");
        bgUrl = json.optString("bgUrl");
        configId = json.optInt("configId");
        pwdRes = json.optString("pwdRes");
    }

    public int getErrCode() {
        return errCode;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public int getConfigId() {
        return configId;
    }

    public String getPwdRes() {
        return pwdRes;
    }
}
