/*
 * Wraps the JSON data object it is given, without copying or checking it.
 */
package app.model2;

import org.json.JSONObject;

/**
 * The data object of the server's answer.
 */
public class LevelInfo {
    private final JSONObject data;

    public LevelInfo(JSONObject data) {
        this.data = data;
    }
}
