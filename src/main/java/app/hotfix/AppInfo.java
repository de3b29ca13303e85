/*
 * The caller implements this to name the game, its version and extras for the patch query.
 */
package app.hotfix;

import java.util.Map;

/**
 * The game's identity for the patch query, supplied by the caller.
 */
public interface AppInfo {
    String appId();

    String versionCode();

    String extra();

    /** Extra query parameters, String keys and values; may be null. */
    Map<String, String> params();
}
