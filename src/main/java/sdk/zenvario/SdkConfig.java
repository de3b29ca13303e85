/*
 * Holds static settings shared across the SDK: the two init callbacks, feature switches, the night
 * window start and end, the rest button text, a main page link, and the last play and limit times.
 */
package sdk.zenvario;

import app.callback.InitCallback;

public abstract class SdkConfig {
    public static InitCallback loginCallback;
    public static InitCallback exitCallback;

    public static boolean antiAddictionEnabled = false;

    public static boolean antiEnabled = false;
    public static boolean sdkEnabled = true;

    public static long nightStartTime = 0;
    public static long nightEndTime = 0;

    public static String restHint = "休息一下";
    public static String mainPageUrl = "migamecenter://main?index=2";

    public static long lastPlayTime = 0;
    public static long lastLimitTime = 0;
}
