/*
 * Immutable game parameters, fixed at construction and read when play-time reports are sent.
 */
package app.callback;

/**
 * The game's parameters for the play-time reports.
 */
public class LoginParams {
    private final String appId;
    private final String packageName;
    private final boolean forceRealName;
    private final boolean singleSdk;

    /**
     * Arguments are kept as given; a null appId is allowed and means no game to callers of
     * getAppId.
     */
    public LoginParams(String appId, String packageName, boolean forceRealName, boolean singleSdk) {
        this.appId = appId;
        this.packageName = packageName;
        this.forceRealName = forceRealName;
        this.singleSdk = singleSdk;
    }

    /** The app id; null means no game. */
    public String getAppId() {
        return appId;
    }

    /** Whether real-name verification is forced. */
    public boolean isForceRealName() {
        return forceRealName;
    }

    /** Whether the game runs the single SDK. */
    public boolean isSingleSdk() {
        return singleSdk;
    }
}
