/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, and logs a warning naming the title
 * when no app can.
 */
package launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens a link outside the page with a VIEW intent; the title labels the opened page.
 */
public abstract class UrlLauncher {
    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Only ActivityNotFoundException is caught; any other failure reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UrlLauncher", "no app opens " + title + ": " + url);
        }
    }
}
