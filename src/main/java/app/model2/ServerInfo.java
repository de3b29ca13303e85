/*
 * Holds a server's ID, name and int status and parcels them. writeToParcel writes serverId,
 * serverName and serverStatus through the getters, and the CREATOR's readFromParcel reads them in
 * that order through the setters into a new instance, so the two methods must be changed together.
 * writeToParcel and three Creator methods first call PatchHook.invokeHook; when it reports the
 * call handled, its result is returned or nothing is written.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class ServerInfo implements Parcelable {
    private String serverId;
    private String serverName;
    private int serverStatus;

    public int getServerStatus() {
        return this.serverStatus;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerStatus(int serverStatus) {
        this.serverStatus = serverStatus;
    }

    public int describeContents() {
        return 0;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * If the hook handles the write, it must itself emit the two strings and the int that
     * readFromParcel expects.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        if (!PatchHook.invokeHook(new Object[]{parcel, Integer.valueOf(flags)}, this, null, false, 616, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).handled) {
            parcel.writeString(getServerId());
            parcel.writeString(getServerName());
            parcel.writeInt(getServerStatus());
        }
    }

    public static final Creator<ServerInfo> CREATOR = new Creator() {
        public ServerInfo readFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 617, new Class[]{Parcel.class}, ServerInfo.class)).handled)
                return ((ServerInfo) m0_hook.result);
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setServerId(parcel.readString());
            serverInfo.setServerName(parcel.readString());
            serverInfo.setServerStatus(parcel.readInt());
            return serverInfo;
        }

        public ServerInfo[] createArray(int i) {
            return new ServerInfo[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            // The raw Creator returns Object; the typed readFromParcel builds the instance and
            // checks its own hook too.
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 619, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            // Unless the hook supplies the array, createArray returns a ServerInfo[] of length i
            // with every slot null.
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 618, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
    };
}
