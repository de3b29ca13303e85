/*
 * Turns a millisecond duration into an hours and minutes string using the default locale. A hook
 * result, when present, is returned instead.
 */
package app.anti;

import java.util.Locale;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class TimeFormatter {
    // Formats a duration in milliseconds as hours:minutes.
    public static String formatDuration(long millis) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{new Long(millis)},
                null,
                null,
                true,
                431,
                new Class[]{Long.TYPE},
                String.class);
        if (invokeHookResult.handled) {
            return (String) invokeHookResult.result;
        }
        // Seconds are truncated and hours do not wrap. For example, 5,400,000 ms gives 90 minutes,
        // formatted as "1:30".
        long minutes = (millis / 1000) / 60;
        return String.format(Locale.getDefault(), "%d:%02d", (int) (minutes / 60), (int) (minutes % 60));
    }
}
