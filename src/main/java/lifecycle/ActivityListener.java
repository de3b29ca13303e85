/*
 * Callbacks that ActivityTracker sends about foreground, background, resume, pause and all
 * activities closing.
 */
package lifecycle;

import android.app.Activity;

public interface ActivityListener {
    void onAppBackground(String pkg);

    void onAppForeground(String pkg);

    void onAllActivitiesClosed();

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
