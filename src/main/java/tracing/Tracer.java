/*
 * Logs hook-state objects at debug priority through their string form.
 */
package tracing;

import android.util.Log;

/**
 * Records hook-state objects; null states are ignored.
 */
public class Tracer {
    public static void record(Object state) {
        if (state != null) {
            Log.d("Tracer", String.valueOf(state));
        }
    }
}
