package com.xiaomi.gamecenter.sdk.log;

import org.json.JSONException;
import org.json.JSONObject;

/** Replacement for the game-center SDK's event record. */
public class i_2 {
    private final JSONObject json = new JSONObject();

    public i_2(String eventType, String source, int num, String session, long time) {
        try {
            json.put("eventType", eventType).put("source", source).put("num", num).put("session", session).put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject a() {
        return json;
    }
}
