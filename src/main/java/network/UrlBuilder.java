/*
 * Joins a fixed base address, which ends in a slash, with path as given.
 */
package network;

public abstract class UrlBuilder {
    public static String buildUrl(String path) {
        return "https://api.ad.xiaomi.com/" + path;
    }
}
