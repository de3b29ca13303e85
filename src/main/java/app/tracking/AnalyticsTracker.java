/*
 * Wraps the analytics library. The constructor keeps the application context, calls n0_2.w(), and
 * turns off analytics updates before fetching the shared Analytics instance. trackAction then
 * sends an event through the named tracker, identified by GUID.
 */
package app.tracking;

import android.content.Context;

import com.xiaomi.ad.mediation.sdk.n0_2;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

public abstract class AnalyticsTracker {
    public Context mContext;
    public Analytics mAnalytics;

    public AnalyticsTracker(Context context) {
        mContext = context.getApplicationContext();
        n0_2.w();
        Analytics.setUpdateEnable(false);
        mAnalytics = Analytics.getInstance(mContext);
    }

    public void trackAction(Action action, String trackerKey, String eventKey) {
        mAnalytics.getTracker(trackerKey).track(eventKey, action, LogEvent.IdType.TYPE_GUID);
    }
}
