/*
 * Carries the account fields of a login result and derives three values from them: a user id
 * defaulting to "0", an adult check that is true only for the flag "1", and a numeric status code.
 */
package sdk.account;

import app.util.StringUtils;

public class AccountInfo extends BaseResult {

    public String token;
    public String userName;
    public String adultFlag;
    public String userId;
    public String avatar;
    public String phone;
    public String email;
    public String extra;



    public String message = "";

    public String getUserId() {
        return userId == null ? "0" : userId;
    }

    public boolean isAdult() {
        return "1".equals(adultFlag);
    }

    /**
     * Returns 1 only when ok is set and a token is present, and 3 for the APPKEY_ERROR failure.
     * Any other case returns 2.
     */
    public int getStatusCode() {
        if (ok) {
            return StringUtils.isEmpty(token) ? 2 : 1;
        }
        if ("APPKEY_ERROR".equals(errorCode)) {
            return 3;
        } else {
            return 2;
        }
    }
}
