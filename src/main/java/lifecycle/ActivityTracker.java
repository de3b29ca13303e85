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

/**
 * Process-wide lifecycle tracker. register must run before addListener, because addListener reads
 * the package name from the registered application. Each callback first offers itself to PatchHook
 * and skips its own body when the hook reports handled.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private List listeners = new ArrayList();
    private Application application;
    private String packageName;
    protected String foregroundPackage;
    private int startedCount;
    private Activity currentActivity;

    /**
     * Holds every created activity that has not yet been destroyed; exitApp finishes them all.
     */
    public ArrayList activities = new ArrayList();
    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void register(Context pApplication) {
        if (PatchHook.invokeHook(new Object[]{pApplication}, this, null, false, 833, new Class[]{Context.class}, Void.TYPE).handled) {
            return;
        }
        // Uses the application context so the registration is tied to the Application, not to the
        // caller.
        application = (Application) pApplication.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ActivityListener listener) {
        if (PatchHook.invokeHook(new Object[]{listener}, this, null, false, 834, new Class[]{ActivityListener.class}, Void.TYPE).handled) {
            return;
        }
        listeners.add(listener);
        // Captured here and later reported as the foreground package; stays null if no listener
        // has been added.
        packageName = application.getPackageName();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Finishes every tracked activity, clears the list, then kills this process. Nothing after
     * this call runs.
     */
    public void exitApp() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 843, new Class[0], Void.TYPE).handled) {
            return;
        }
        if (!activities.isEmpty()) {
            for (Activity activity : (ArrayList<Activity>) activities) {
                activity.finish();
            }
        }
        activities.clear();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity fa, Bundle bundle) {
        if (PatchHook.invokeHook(new Object[]{fa, bundle}, this, null, false, 836, new Class[]{Activity.class, Bundle.class}, Void.TYPE).handled) {
            return;
        }
        activities.add(fa);
    }

    @Override
    public void onActivityDestroyed(Activity fa) {
        if (PatchHook.invokeHook(new Object[]{fa}, this, null, false, 842, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        activities.remove(fa);
        Log.d("ActivityLifeCycle", "onActivityDestroyed: " + fa.getClass().getSimpleName());
        // Notifies only when the list becomes empty, not on every destroy.
        if (activities.isEmpty() && !listeners.isEmpty()) {
            for (ActivityListener listener : (List<ActivityListener>) listeners) {
                listener.onAllActivitiesClosed();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity fa) {
        if (PatchHook.invokeHook(new Object[]{fa}, this, null, false, 839, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        // Cleared on pause, so getCurrentActivity returns null between one activity pausing and
        // the next resuming.
        currentActivity = null;
        // Activities whose class name contains "MiAntiAlertActivity" are hidden from listeners;
        // they still update currentActivity.
        if (!fa.getLocalClassName().contains("MiAntiAlertActivity")) {
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : (List<ActivityListener>) listeners) {
                    listener.onActivityPaused(fa);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity fa) {
        if (PatchHook.invokeHook(new Object[]{fa}, this, null, false, 838, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        currentActivity = fa;
        if (!fa.getLocalClassName().contains("MiAntiAlertActivity")) {
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : (List<ActivityListener>) listeners) {
                    listener.onActivityResumed(fa);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity fa, Bundle bundle) {
        if (PatchHook.invokeHook(new Object[]{fa, bundle}, this, null, false, 841, new Class[]{Activity.class, Bundle.class}, Void.TYPE).handled) {
            return;
        }
        Log.d("ActivityLifeCycle", "onActivitySaveInstanceState: " + fa.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity fa) {
        if (PatchHook.invokeHook(new Object[]{fa}, this, null, false, 837, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        Log.d("ActivityLifeCycle", "onActivityStarted: " + fa.getClass().getSimpleName());
        // Excluded here and in onActivityStopped alike, so start and stop counting stays balanced.
        if (fa.getLocalClassName().contains("MiAntiAlertActivity")) {
            return;
        }
        startedCount++;
        Log.d("ActivityLifeCycle", fa.getClass().getSimpleName() + "  Started: " + startedCount);
        // The transition from 0 to 1 started activities marks the app entering the foreground.
        // E.g. A starts (count 1, foreground fires); then B starts (count 2, nothing fires).
        if (startedCount == 1) {
            foregroundPackage = packageName;
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : (List<ActivityListener>) listeners) {
                    listener.onAppForeground(foregroundPackage);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity fa) {
        if (PatchHook.invokeHook(new Object[]{fa}, this, null, false, 840, new Class[]{Activity.class}, Void.TYPE).handled) {
            return;
        }
        Log.d("ActivityLifeCycle", "onActivityStopped: " + fa.getClass().getSimpleName());
        if (fa.getLocalClassName().contains("MiAntiAlertActivity")) {
            return;
        }
        startedCount--;
        Log.d("ActivityLifeCycle", fa.getClass().getSimpleName() + " Stopped: " + startedCount);
        // The transition back to 0 marks the app going to background. The package is copied out
        // before it is cleared, so listeners still receive it.
        if (startedCount == 0) {
            String str = foregroundPackage;
            foregroundPackage = null;
            if (!listeners.isEmpty()) {
                for (ActivityListener listener : (List<ActivityListener>) listeners) {
                    listener.onAppBackground(str);
                }
            }
        }
    }
}
