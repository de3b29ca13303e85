/*
 * Immutable carrier of the app id passed when the ad SDK is initialized.
 */
package diagnosis;

/**
 * The app id given at ad SDK init, checked by the first stage of the report.
 */
public class InitMessage {
    private final String appId;

    public InitMessage(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
