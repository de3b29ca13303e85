package com.miui.zeus.mimo.sdk.server.cache;

import android.content.Context;

/** Stand-in for the system's shared disk cache service, which is not here: every call answers -1. */
public class MsaDiskLruCacheProxyService {
    public MsaDiskLruCacheProxyService(Context context) {
    }

    public int restoreCache(String key) {
        return -1;
    }

    public int removeCache(String key) {
        return -1;
    }
}
