/*
 * Returns a fixed library version string and holds no state.
 */
package net.jalvovia;

/**
 * 版本号
 *
 */
public abstract class OkHttpVersion {

    public static String getVersion() {
        return "okhttp/3.12.14-SNAPSHOT";
    }

}
