/*
 * Immutable parse of the float-menu JSON answer, built only through fromJson.
 */
package app.menu;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The float-menu answer: its errCode and menu list.
 */
public class FloatMenuInfo {
    public final int errCode;
    public final JSONArray menuList;

    private FloatMenuInfo(int errCode, JSONArray menuList) {
        this.errCode = errCode;
        this.menuList = menuList;
    }

    /**
     * A null object gives null; a missing errCode reads as 0 and a missing or non-array menuList
     * as an empty array, so menuList is never null.
     */
    public static FloatMenuInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray list = json.optJSONArray("menuList");
        return new FloatMenuInfo(json.optInt("errCode"), list == null ? new JSONArray() : list);
    }
}
