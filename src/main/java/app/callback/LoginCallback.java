/*
 * Supplies the device identifiers that go out with every play-time report.
 */
package app.callback;

/**
 * Device identifiers sent with the play-time reports.
 */
public interface LoginCallback {
    String getImei();

    String getImsi();

    String getOaid();

    String getDeviceNo();

    String getUserAgent();
}
