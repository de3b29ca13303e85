/*
 * Holds a login result (token, int status and user name) and carries it across a Parcel.
 * writeToParcel emits token, status and userName through the getters, and the CREATOR's
 * readFromParcel reads them in that same order through the setters into a new instance.
 * writeToParcel and three Creator methods first ask PatchHook.invokeHook, and when it reports the
 * call handled they return its result or write nothing.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class LoginInfo implements Parcelable {
    private String token;
    private String userName;
    private int status;

    public String getToken() {
        return this.token;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getStatus() {
        return this.status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int describeContents() {
        return 0;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The int status sits between the two strings; swapping any write here without the matching
     * read would misread every later field.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        if (!PatchHook.invokeHook(new Object[]{parcel, Integer.valueOf(flags)}, this, null, false, 621, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).handled) {
            parcel.writeString(getToken());
            parcel.writeInt(getStatus());
            parcel.writeString(getUserName());
        }
    }

    /**
     * createFromParcel and newArray each check their own hook and then delegate to the typed
     * readFromParcel and createArray.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator() {
        public LoginInfo readFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 622, new Class[]{Parcel.class}, LoginInfo.class)).handled)
                return ((LoginInfo) m0_hook.result);
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setToken(parcel.readString());
            loginInfo.setStatus(parcel.readInt());
            loginInfo.setUserName(parcel.readString());
            return loginInfo;
        }

        public LoginInfo[] createArray(int i) {
            return new LoginInfo[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 624, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 623, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
    };
}
