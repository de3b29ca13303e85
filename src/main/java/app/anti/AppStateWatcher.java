/*
 * A contract for a source of app state changes, the foreground package and the top activity.
 */
package app.anti;

import android.app.Activity;

public interface AppStateWatcher {
    void clearActivities();

    String getPackageName();

    Activity getTopActivity();

    boolean start();

    void setAppStateListener(AppStateListener appStateListener);
}
