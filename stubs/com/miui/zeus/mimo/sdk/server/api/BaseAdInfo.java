package com.miui.zeus.mimo.sdk.server.api;

/** Stand-in for the ad server's ad record: empty values; callers subclass it for their own. */
public class BaseAdInfo {
    public String getUpId() {
        return null;
    }

    public long getId() {
        return 0;
    }

    public String getFirstAssetUrl() {
        return null;
    }

    public int getTrackingStrategyType() {
        return 0;
    }

    public boolean isUseMsaDiskLruCache() {
        return false;
    }
}
