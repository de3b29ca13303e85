/*
 * Formats with the US locale, so output keeps a dot decimal separator and ASCII digits whatever
 * the device locale; for example format("%.1f", 2.5) gives "2.5".
 */
package net.jalvovia;

import java.util.Locale;

public abstract class Util {
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
