/*
 * Turns activity lifecycle events from the shared ActivityTracker into app state changes for an
 * AppStateListener. The constructor registers the tracker listener at once. start() creates the
 * HandlerThread and Handler that the foreground and background callbacks post to, so start() must
 * run before those callbacks arrive. Each callback updates the inherited packageName on the
 * calling thread, then notifies the listener on the watcher thread. Most methods, and each posted
 * task, first pass the call to PatchHook.invokeHook with their own id and return early when the
 * result is marked handled.
 */
package app.anti;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import lifecycle.ActivityListener;
import lifecycle.ActivityTracker;

public class ActivityWatcher extends BaseAppWatcher {

    private HandlerThread watcherThread;
    private Handler watcherHandler;

    /**
     * Only the foreground, background and all-closed events do any work; pause and resume are
     * ignored. When every activity has closed, the app exits through the tracker.
     */
    private ActivityListener lifecycleListener = new ActivityListener() {

        @Override
        public void onAllActivitiesClosed() {
            if (PatchHook.invokeHook(new Object[0], this, null, false, 425, new Class[0], Void.TYPE).handled) {
                return;
            }
            ActivityTracker.getInstance().exitApp();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onAppBackground(final String pkg) {
            if (PatchHook.invokeHook(new Object[]{pkg}, this, null, false, 424, new Class[]{String.class}, Void.TYPE).handled) {
                return;
            }
            // packageName is cleared before the post, so getPackageName stops reporting this
            // package at once, although listeners hear of the change later on the watcher thread.
            packageName = null;
            watcherHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (PatchHook.invokeHook(new Object[0], this, null, false, 427, new Class[0], Void.TYPE).handled) {
                        return;
                    }
                    com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", pkg + " go background");
                    // The leaving package goes in the first argument and the entering package in
                    // the second. AntiStateManager's listener uses these positions to tell
                    // background from foreground.
                    getAppStateListener().onAppStateChanged(pkg, null);
                }
            });
        }

        @Override
        public void onAppForeground(final String pkg) {
            if (PatchHook.invokeHook(new Object[]{pkg}, this, null, false, 423, new Class[]{String.class}, Void.TYPE).handled) {
                return;
            }
            packageName = pkg;
            watcherHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PatchHook.invokeHook(new Object[0], this, null, false, 426, new Class[0], Void.TYPE).handled) {
                        return;
                    }
                    com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", pkg + " go foreground");
                    getAppStateListener().onAppStateChanged(null, pkg);
                }
            });
        }
    };

    @Override
    public Activity getTopActivity() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                419,
                new Class[0],
                Activity.class);
        // Without a hook result, this returns the tracker's current activity; AntiStateManager
        // substitutes its last recorded activity when this is null.
        return invokeHookResult.handled ? (Activity) invokeHookResult.result : ActivityTracker.getInstance().getCurrentActivity();
    }

    public ActivityWatcher(Context context) {
        super(context);
        ActivityTracker.getInstance().addListener(lifecycleListener);
    }

    @Override
    public void clearActivities() {
        if (PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                421,
                new Class[0],
                Void.TYPE).handled) {
            return;
        }
        // Finishes each tracked activity, then empties the tracker's shared list directly.
        for (Activity activity : ActivityTracker.getInstance().activities) {
            activity.finish();
        }
        ActivityTracker.getInstance().activities.clear();
    }

    @Override
    public boolean start() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                420,
                new Class[0],
                Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        // This thread's looper backs watcherHandler, which both state callbacks post to.
        watcherThread = new HandlerThread("service_watcher");
        watcherThread.start();
        watcherHandler = new Handler(watcherThread.getLooper());
        return true;
    }
}
