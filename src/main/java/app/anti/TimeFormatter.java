package app.anti;

import java.util.Locale;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class TimeFormatter {
    // Formats a duration in milliseconds as hours:minutes.
    public static String formatDuration(long j) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{new Long(j)},
                null,
                null,
                true,
                431,
                new Class[]{Long.TYPE},
                String.class);
        if (invokeHookResult.handled) {
            return (String) invokeHookResult.result;
        }
        long j2 = (j / 1000) / 60;
        // Hours are cast to int, and minutes are always two digits.
        return String.format(Locale.getDefault(), "%d:%02d", new Object[]{Integer.valueOf((int) (j2 / 60)), Integer.valueOf((int) (j2 % 60))});
    }
}
