/*
 * Mutable carrier of one play-time answer that can cross process boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order and types, since values
 * are read back by position. The boolean travels as one byte. CREATOR is what the platform calls
 * to rebuild instances and arrays.
 */
package app.zenvario.report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One play-time answer of the servers: the code (0 = ok), times in ms and the limits.
 */
public class PlayTimeInfo implements Parcelable {
    /**
     * OnlineReportControl uses an answer only when this is 0.
     */
    private int code;
    private String packageName;
    private long serverTimeStamp;
    private long userId;
    /**
     * Time left in ms; OnlineReportControl turns it into a warning state, with 0 or less meaning
     * none left.
     */
    private long leftMillis;
    private long totalMillis;
    private long playedMillis;
    private int limitType;
    private long clientTime;
    private boolean flag;
    private int count;
    private int visitorFlag;

    /**
     * Leaves every field at 0, null or false.
     */
    public PlayTimeInfo() {
    }

    public PlayTimeInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Reads in the exact order writeToParcel wrote; a new field must go in at the same position in
     * both.
     */
    protected PlayTimeInfo(Parcel in) {
        code = in.readInt();
        packageName = in.readString();
        serverTimeStamp = in.readLong();
        userId = in.readLong();
        leftMillis = in.readLong();
        totalMillis = in.readLong();
        playedMillis = in.readLong();
        limitType = in.readInt();
        clientTime = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written.
        flag = in.readByte() != 0;
        count = in.readInt();
        visitorFlag = in.readInt();
    }

    /**
     * Parcelable needs a public static CREATOR field; without it unparceling fails.
     */
    public static final Creator<PlayTimeInfo> CREATOR = new Creator<PlayTimeInfo>() {
        @Override
        public PlayTimeInfo createFromParcel(Parcel in) {
            return new PlayTimeInfo(in);
        }

        @Override
        public PlayTimeInfo[] newArray(int size) {
            // An array of nulls for the platform to fill.
            return new PlayTimeInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(packageName);
        dest.writeLong(serverTimeStamp);
        dest.writeLong(userId);
        dest.writeLong(leftMillis);
        dest.writeLong(totalMillis);
        dest.writeLong(playedMillis);
        dest.writeInt(limitType);
        dest.writeLong(clientTime);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeInt(count);
        dest.writeInt(visitorFlag);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    /** Sets the fuid. */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The fuid as a number, while ExitCallback keeps it as text.
     */
    public long getUserId() {
        return userId;
    }

    public void setLeftMillis(long leftMillis) {
        this.leftMillis = leftMillis;
    }

    public long getLeftMillis() {
        return leftMillis;
    }

    public void setTotalMillis(long totalMillis) {
        this.totalMillis = totalMillis;
    }

    /**
     * Returns totalMillis, the value given to setTotalMillis.
     */
    public long getLimitTime() {
        return totalMillis;
    }

    public void setPlayedMillis(long playedMillis) {
        this.playedMillis = playedMillis;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    /** Sets the client time of the answer in ms. */
    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

    /** 1 for a visitor. */
    public int getVisitorFlag() {
        return visitorFlag;
    }
}
