/*
 * Carries one role's fields (ids, names, server, zone, levels, flags and extra strings) across an
 * Android Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. CREATOR rebuilds instances and arrays. Each entry point first calls PatchHook.invokeHook
 * with its own number; when the result is marked handled, the hook's result is used and the normal
 * body is skipped.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class ParcelData implements Parcelable {

    /**
     * createFromParcel delegates to fromParcel, so an unhandled read passes two hook checks (342,
     * then 340) before the constructor runs.
     */
    public static final Creator<ParcelData> CREATOR = new Creator<ParcelData>() {
        public ParcelData fromParcel(Parcel in) {
            // A handled result is cast to ParcelData, so a hook returning any other non-null type
            // makes this throw ClassCastException.
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{in}, this, null, false, 340, new Class[]{Parcel.class}, ParcelData.class);
            if (hookResult.handled) {
                return (ParcelData) hookResult.result;
            }
            return new ParcelData(in);
        }

        @Override
        public ParcelData createFromParcel(Parcel in) {
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{in}, this, null, false, 342, new Class[]{Parcel.class}, Object.class);
            if (hookResult.handled) {
                return (ParcelData) hookResult.result;
            }
            return fromParcel(in);
        }

        @Override
        public ParcelData[] newArray(int size) {
            // The size is boxed for the hook's argument array. When unhandled, the array is filled
            // with nulls, and a negative size throws NegativeArraySizeException.
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{new Integer(size)}, this, null, false, 341, new Class[]{Integer.TYPE}, Object[].class);
            if (hookResult.handled) {
                return (ParcelData[]) hookResult.result;
            }
            return new ParcelData[size];
        }
    };

    private int level;
    private long timestamp;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String zone;
    private int vipLevel;
    private int power;
    private boolean isOnline;
    private boolean isNewRole;
    private boolean isCreated;
    private boolean isPaid;
    private String extraData;

    /**
     * The only constructor overwrites this initial value with the parcel's string, so the value
     * can still be null if null was written.
     */
    private String extraInfo = "";

    /**
     * The read order must match writeToParcel exactly: int, long, five strings, two ints, four
     * bytes, two strings. Reordering either side shifts every later field.
     */
    public ParcelData(Parcel in) {
        level = in.readInt();
        timestamp = in.readLong();
        roleId = in.readString();
        roleName = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        zone = in.readString();
        vipLevel = in.readInt();
        power = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isOnline = in.readByte() != 0;
        isNewRole = in.readByte() != 0;
        isCreated = in.readByte() != 0;
        isPaid = in.readByte() != 0;
        extraData = in.readString();
        extraInfo = in.readString();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getZone() {
        return zone;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When handled, this method writes nothing itself, so the constructor reads whatever the
        // hook put in the parcel.
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{dest, new Integer(flags)}, this, null, false, 339, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE);
        if (hookResult.handled) {
            return;
        }
        dest.writeInt(level);
        dest.writeLong(timestamp);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(zone);
        dest.writeInt(vipLevel);
        dest.writeInt(power);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isNewRole ? 1 : 0));
        dest.writeByte((byte) (isCreated ? 1 : 0));
        dest.writeByte((byte) (isPaid ? 1 : 0));
        dest.writeString(extraData);
        dest.writeString(extraInfo);
    }

}
