/*
 * Wraps the given JSON data object, held by reference.
 */
package app.model2;

import org.json.JSONObject;

/**
 * The data object of the server's answer.
 */
public class VipInfo {
    private final JSONObject data;

    public VipInfo(JSONObject data) {
        this.data = data;
    }
}
