/*
 * Process-wide singleton that keeps the application context from init and, on showDialog, packs
 * the alert values into extras and starts MiAntiAlertActivity.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;

/**
 * Shows the play-time alert. It starts an activity, since the caller may hold only the
 * application context.
 */
public class AntiManager {
    private static final AntiManager INSTANCE = new AntiManager();
    private Context context;

    public static AntiManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return context != null;
    }

    /**
     * Keeps the application context rather than the given one, so the singleton holds no activity.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * init must have run first, which isInitialized tells; before that the context is null.
     */
    public void showDialog(String pkg, int imgResId, String title, String content, String buttonText, int clickType,
                           boolean visitor, String antiType, long remainMin) {
        // FLAG_ACTIVITY_NEW_TASK is needed because an application context has no task of its own;
        // the extra keys must match the names MiAntiAlertActivity reads (titleRes, title, content,
        // okText, clickType).
        Intent intent = new Intent(context, MiAntiAlertActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("packageName", pkg)
                .putExtra("titleRes", imgResId)
                .putExtra("title", title)
                .putExtra("content", content)
                .putExtra("okText", buttonText)
                .putExtra("clickType", clickType)
                .putExtra("visitor", visitor)
                .putExtra("antiType", antiType)
                .putExtra("remainTime", remainMin);
        context.startActivity(intent);
    }
}
