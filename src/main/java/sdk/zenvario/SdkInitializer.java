/*
 * Run-once guard for set-up, held under the instance lock. The first call registers the activity
 * tracker and stores the application context; every later call returns at once.
 */
package sdk.zenvario;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.SdkContext;

import lifecycle.ActivityTracker;

/**
 * Set-up that initialize needs: the activity tracker is registered once, and the application
 * context is handed to the SDK context.
 */
public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();
    private boolean done;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (done) {
            return;
        }
        // done is set before the work, so if register or setAppContext throws, later calls still
        // skip the set-up.
        done = true;
        ActivityTracker.getInstance().register(context);
        // The application context is stored instead of the given one, so an Activity passed in is
        // not held.
        SdkContext.setAppContext(context.getApplicationContext());
    }
}
