/*
 * Static entry point that takes any object and keeps no state.
 */
package fallback;

/**
 * Fallback for a request whose target was replaced; nothing to do here.
 */
public abstract class FallbackHandler {
    public static void handle(Object target) {
    }
}
