/*
 * Null-safe emptiness check: null and the empty string count as empty, whitespace does not.
 */
package app.util;

public abstract class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
