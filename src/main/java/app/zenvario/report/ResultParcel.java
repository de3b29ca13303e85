/*
 * Carries an integer code and an optional PlayTimeInfo across a Parcel. writeToParcel writes the
 * code first and then the PlayTimeInfo, and the Parcel constructor reads them back in that same
 * order, so the two must change together. CREATOR's createFromParcel goes through readFromParcel
 * to that constructor, and newArray returns a ResultParcel array.
 */
package app.zenvario.report;

import android.os.Parcel;
import android.os.Parcelable;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class ResultParcel implements Parcelable {

    private int code;
    private PlayTimeInfo response;

    public ResultParcel(int code, PlayTimeInfo info) {
        this.code = code;
        this.response = info;
    }

    public ResultParcel(Parcel in) {
        this.code = in.readInt();
        // The class loader of PlayTimeInfo is needed to rebuild the nested parcelable; a null
        // written by writeParcelable reads back as null.
        this.response = in.readParcelable(PlayTimeInfo.class.getClassLoader());
    }

    public int getCode() {
        return code;
    }

    public PlayTimeInfo getResponse() {
        return response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when rebuilding instances; each of its
     * methods first offers its arguments to PatchHook.invokeHook.
     */
    public static final Parcelable.Creator<ResultParcel> CREATOR = new Parcelable.Creator() {
        public ResultParcel readFromParcel(Parcel in) {
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{in}, this, null, false, 483, new Class[]{Parcel.class}, ResultParcel.class);
            if (hookResult.handled) {
                return (ResultParcel) hookResult.result;
            }
            return new ResultParcel(in);
        }

        public ResultParcel[] newResultArray(int size) {
            return new ResultParcel[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{source}, this, null, false, 485, new Class[]{Parcel.class}, Object.class);
            if (hookResult.handled) {
                return hookResult.result;
            }
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{new Integer(size)}, this, null, false, 484, new Class[]{int.class}, Object[].class);
            if (hookResult.handled) {
                return (Object[]) hookResult.result;
            }
            return newResultArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        if (PatchHook.invokeHook(new Object[]{dst, new Integer(flags)}, this, null, false, 482, new Class[]{Parcel.class, int.class},
                void.class).handled) {
            return;
        }
        dst.writeInt(code);
        // The caller's flags are passed on to the nested PlayTimeInfo.
        dst.writeParcelable(response, flags);
    }
}
