package com.miui.zeus.safe.sdk;

import android.app.Application;

/** Stand-in for the security SDK's init: nothing to start here. */
public class MSafeHelper {
    public static void init(Application application) {
    }
}
