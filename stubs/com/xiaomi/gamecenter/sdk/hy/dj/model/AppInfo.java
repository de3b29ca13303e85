package com.xiaomi.gamecenter.sdk.hy.dj.model;

import java.io.Serializable;

/** Stand-in for the purchase API's app description: app id and key, the call id and the pay types. */
public class AppInfo implements Serializable {
    private final String appId;
    private final String appKey;
    private final long callId;
    private final String[] payTypes;

    public AppInfo(String appId, String appKey, long callId, String... payTypes) {
        this.appId = appId;
        this.appKey = appKey;
        this.callId = callId;
        this.payTypes = payTypes;
    }

    /** The pay types; the first is requested. */
    public String[] e() {
        return payTypes;
    }

    /** The id under which the game's listener is registered. */
    public long c() {
        return callId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String[] getOptions() {
        return e();
    }
}
