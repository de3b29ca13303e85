/*
 * Tracks the app's activities through lifecycle callbacks registered on the Application and fans
 * the events out to ActivityListeners. It keeps a list of created-but-not-destroyed activities, a
 * started-minus-stopped counter and the currently resumed activity. The counter going from 0 to 1
 * reports foreground, and going from 1 to 0 reports background. Activities matching the excluded
 * class name checked in the callbacks are left out of the counter and of resume and pause
 * notifications. Each hooked method asks PatchHook first and skips its own body when the result is
 * marked handled.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import app.hotfix.PatchHook;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private List<ActivityListener> listeners = new ArrayList<>();
    private Application application;
    private String packageName;
    protected String foregroundPackage;
    private int startedCount;
    private Activity currentActivity;

    public ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Eagerly created single instance; all state lives on it, so every caller shares the same
     * list, counter and listeners.
     */
    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Must run before addListener, which reads the package name from the application stored here.
     */
    public void register(Context context) {
        if (PatchHook.invokeHook(new Object[]{context}, this, null, false, 833, new Class[]{Context.class}, Void.TYPE).handled) {
            return;
        }
        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ActivityListener listener) {
        if (PatchHook.invokeHook(new Object[]{listener}, this, null, false, 834, new Class[]{ActivityListener.class}, Void.TYPE).handled) {
            return;
        }
        listeners.add(listener);
        // Re-read on every addition. The value is the same each time and becomes the package
        // passed to onAppForeground.
        packageName = application.getPackageName();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void exitApp() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 843, new Class[0], Void.TYPE).handled) {
            return;
        }
        if (!activities.isEmpty()) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        activities.clear();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (PatchHook.invokeHook(new Object[]{activity, bundle}, this, null, false, 836, new Class[]{Activity.class, Bundle.class}, Void.TYPE).handled) {
            return;
        }
        // Added on creation and removed on destruction, so the list holds the activities created
        // since registration that have not yet been destroyed.
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (PatchHook.invokeHook(new Object[]{activity}, this, null, false, 842, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        activities.remove(activity);
        Log.d("ActivityLifeCycle", "onActivityDestroyed: " + activity.getClass().getSimpleName());
        // Fires whenever the list is empty after the removal, including when the destroyed
        // activity was never in it.
        if (activities.isEmpty() && !listeners.isEmpty()) {
            for (ActivityListener listener : listeners) {
                listener.onAllActivitiesClosed();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (PatchHook.invokeHook(new Object[]{activity}, this, null, false, 839, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        // Cleared before the class-name check, so pausing an excluded activity still leaves no
        // current activity.
        currentActivity = null;
        if (!activity.getLocalClassName().contains("MiAntiAlertActivity")) {
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : listeners) {
                    listener.onActivityPaused(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (PatchHook.invokeHook(new Object[]{activity}, this, null, false, 838, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        // Set even for excluded activities; only the listener notification is skipped for them.
        currentActivity = activity;
        if (!activity.getLocalClassName().contains("MiAntiAlertActivity")) {
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : listeners) {
                    listener.onActivityResumed(activity);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (PatchHook.invokeHook(new Object[]{activity, bundle}, this, null, false, 841, new Class[]{Activity.class, Bundle.class}, Void.TYPE).handled) {
            return;
        }
        Log.d("ActivityLifeCycle", "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (PatchHook.invokeHook(new Object[]{activity}, this, null, false, 837, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        Log.d("ActivityLifeCycle", "onActivityStarted: " + activity.getClass().getSimpleName());
        if (activity.getLocalClassName().contains("MiAntiAlertActivity")) {
            return;
        }
        // Example: A starts (count 1, foreground reported), then B starts (2), then A stops (1).
        // Nothing more is reported until the count reaches 0 again.
        startedCount++;
        Log.d("ActivityLifeCycle", activity.getClass().getSimpleName() + "  Started: " + startedCount);
        if (startedCount == 1) {
            // Recorded so the matching background event can report the same package after this
            // field is cleared.
            foregroundPackage = packageName;
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : listeners) {
                    listener.onAppForeground(foregroundPackage);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (PatchHook.invokeHook(new Object[]{activity}, this, null, false, 840, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        Log.d("ActivityLifeCycle", "onActivityStopped: " + activity.getClass().getSimpleName());
        if (activity.getLocalClassName().contains("MiAntiAlertActivity")) {
            return;
        }
        startedCount--;
        Log.d("ActivityLifeCycle", activity.getClass().getSimpleName() + " Stopped: " + startedCount);
        if (startedCount == 0) {
            // Copied before clearing, so listeners get the package that was in the foreground,
            // while the field reads null until the next 0-to-1 transition.
            String pkg = foregroundPackage;
            foregroundPackage = null;
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : listeners) {
                    listener.onAppBackground(pkg);
                }
            }
        }
    }
}
