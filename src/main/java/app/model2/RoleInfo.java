/*
 * Represents a role (ID, name, level, realm ID, realm name and chapter) plus a free-form ext map,
 * and converts it to a Parcel or a JSONObject. The only constructor reads straight from a Parcel
 * in the order writeToParcel writes, so instances are built by the CREATOR, which wraps that
 * constructor. toJSONObject, toString, writeToParcel and every Creator method except createArray
 * first call PatchHook.invokeHook, and when it reports the call handled they return its result or
 * write nothing.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class RoleInfo implements Parcelable {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String realmId;
    private String realmName;
    private String chapter;
    /**
     * Keys are expected to be Strings, because toJSONObject casts each key.
     */
    private Map ext;

    public RoleInfo(Parcel parcel) {
        this.roleId = parcel.readString();
        this.roleName = parcel.readString();
        this.roleLevel = parcel.readString();
        this.realmId = parcel.readString();
        this.realmName = parcel.readString();
        this.chapter = parcel.readString();
        // A fresh map is needed because readMap adds entries into the map it is given; values load
        // with RoleInfo's class loader.
        this.ext = new HashMap();
        parcel.readMap(this.ext, getClass().getClassLoader());
    }

    public JSONObject toJSONObject() {
        InvokeResult m0_hook;
        if ((m0_hook = PatchHook.invokeHook(new Object[0], this, null, false, 635, new Class[0], JSONObject.class)).handled)
            return ((JSONObject) m0_hook.result);
        // JSONObject.put removes a key whose value is null, so null fields are absent from the
        // result rather than present as null.
        JSONObject result = new JSONObject();
        JSONObject ext = new JSONObject();
        try {
            result.put("roleId", this.roleId);
            result.put("roleName", this.roleName);
            result.put("roleLevel", this.roleLevel);
            result.put("realmId", this.realmId);
            result.put("realmName", this.realmName);
            result.put("chapter", this.chapter);
            if (this.ext != null) {
                // Each key is cast to String, so a non-String key throws ClassCastException, which
                // the JSONException catch does not stop. For example, ext {tier=5} yields
                // "ext":{"tier":5}.
                for (Map.Entry entry : (Set<Map.Entry>) this.ext.entrySet()) {
                    ext.put((String) entry.getKey(), entry.getValue());
                }
            }
            // ext is always added when the loop completes, even as an empty object {} for an empty
            // map.
            result.put("ext", ext);
        } catch (JSONException e) {
        }
        // A JSONException, for example from a NaN or infinite number, ends the filling early; the
        // partly built object is still returned, possibly without "ext".
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        InvokeResult m0_hook;
        if ((m0_hook = PatchHook.invokeHook(new Object[0], this, null, false, 632, new Class[0], String.class)).handled)
            return ((String) m0_hook.result);
        return "MiRoloInfo{" + "roleId='" + this.roleId + '\'' + ", roleName='"
                + this.roleName + '\'' + ", roleLevel='" + this.roleLevel + '\''
                + ", realmId='" + this.realmId + '\'' + ", realmName='"
                + this.realmName + '\'' + ", chapter='" + this.chapter + '\''
                + ", ext=" + this.ext + '}';
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if (!PatchHook.invokeHook(new Object[]{parcel, Integer.valueOf(flags)}, this, null, false, 631, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).handled) {
            parcel.writeString(this.roleId);
            parcel.writeString(this.roleName);
            parcel.writeString(this.roleLevel);
            parcel.writeString(this.realmId);
            parcel.writeString(this.realmName);
            parcel.writeString(this.chapter);
            // The map goes last, matching the constructor, which reads it after chapter.
            parcel.writeMap(this.ext);
        }
    }

    public static final Creator<RoleInfo> CREATOR = new Creator() {
        public RoleInfo readFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 636, new Class[]{Parcel.class}, RoleInfo.class)).handled)
                return ((RoleInfo) m0_hook.result);
            return new RoleInfo(parcel);
        }

        public RoleInfo[] createArray(int i) {
            return new RoleInfo[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 638, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 637, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
    };
}
