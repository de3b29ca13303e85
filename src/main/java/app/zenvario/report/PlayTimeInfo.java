package app.zenvario.report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One play-time answer of the servers: the code (0 = ok), times in ms and the limits.
 */
public class PlayTimeInfo implements Parcelable {
    private int code;
    private String packageName;
    private long serverTimeStamp;
    private long userId;
    private long leftMillis;
    private long totalMillis;
    private long playedMillis;
    private int limitType;
    private long clientTime;
    private boolean flag;
    private int count;
    private int visitorFlag;

    public PlayTimeInfo() {
    }

    public PlayTimeInfo(String packageName) {
        this.packageName = packageName;
    }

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
        flag = in.readByte() != 0;
        count = in.readInt();
        visitorFlag = in.readInt();
    }

    public static final Creator<PlayTimeInfo> CREATOR = new Creator<PlayTimeInfo>() {
        @Override
        public PlayTimeInfo createFromParcel(Parcel in) {
            return new PlayTimeInfo(in);
        }

        @Override
        public PlayTimeInfo[] newArray(int size) {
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
        return 0;
    }

    /** The server code, 0 = ok. */
    public int a() {
        return code;
    }

    public void b(int code) {
        this.code = code;
    }

    public void d(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Sets the server time stamp. */
    public void i(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    /** The server time stamp. */
    public long j() {
        return serverTimeStamp;
    }

    /** Sets the fuid. */
    public void n(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    /** Sets the ms left. */
    public void c(long leftMillis) {
        this.leftMillis = leftMillis;
    }

    /** The ms left. */
    public long f() {
        return leftMillis;
    }

    /** Sets the allowed ms. */
    public void m(long totalMillis) {
        this.totalMillis = totalMillis;
    }

    /** The allowed ms. */
    public long p() {
        return totalMillis;
    }

    public long getLimitTime() {
        return totalMillis;
    }

    /** Sets the ms played. */
    public void h(long playedMillis) {
        this.playedMillis = playedMillis;
    }

    /** Sets the limit type. */
    public void g(int limitType) {
        this.limitType = limitType;
    }

    /** Sets the client time of the answer in ms. */
    public void k(long clientTime) {
        this.clientTime = clientTime;
    }

    public void e(boolean flag) {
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
