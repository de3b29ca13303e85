/*
 * Holds one signed-in user: three ids fixed at construction and the verification, visitor and
 * real-name values set later through the setters.
 */
package app.callback;

/**
 * The signed-in user: fuid (a number as text), openId and open session, with the verification
 * state set by the real-name check.
 */
public class ExitCallback {
    private final String fuid;
    private final String openId;
    private final String openSession;
    /**
     * Until the setters run these stay null and false.
     */
    private String pwdRes;
    private boolean verified;
    private boolean visitor;

    /**
     * Values are stored as given; none is checked for null.
     */
    public ExitCallback(String fuid, String openId, String openSession) {
        this.fuid = fuid;
        this.openId = openId;
        this.openSession = openSession;
    }

    public void setPwdRes(String pwdRes) {
        this.pwdRes = pwdRes;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /** Set by the visitor button: the user plays as a visitor. */
    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    /**
     * Returns the fuid, the user number kept as text.
     */
    public String getUserId() {
        return fuid;
    }

    public boolean isVerified() {
        return verified;
    }

    /** No caller supplies the age, so no user counts as a minor. */
    public boolean isMinor() {
        return false;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenSession() {
        return openSession;
    }

    public boolean isVisitor() {
        return visitor;
    }

    /** The real-name answer ("pi"). */
    public String getPwdRes() {
        return pwdRes;
    }
}
