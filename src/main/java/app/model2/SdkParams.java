/*
 * Collects an app's settings (key, type, name, package, orientation, debug and pay flags, region
 * and API credentials) and parcels them. The constructor's defaults keep every enum field
 * non-null, which writeToParcel relies on when it calls toString(). Only some fields have setters,
 * and context never enters the parcel. writeToParcel and readFromParcel share a fixed order, with
 * region, apiKey and secret appended only while q_2.a() returns at least 6010100 on both sides.
 * AppInfo2 reads several getters here to build its own record, and the parcel methods first ask
 * PatchHook.invokeHook and skip their body when it reports the call handled.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.MiAppType;
import com.xiaomi.gamecenter.sdk.PayMode;
import com.xiaomi.gamecenter.sdk.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.entry.DebugMode;
import com.xiaomi.gamecenter.sdk.entry.MiGravity;
import com.xiaomi.gamecenter.sdk.q_2;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class SdkParams implements Parcelable {
	private String appKey;
	private MiAppType appType;
	private boolean landscape;
	private MiGravity gravity;
	private Context context;
	private String appName;
	private String packageName;
	private DebugMode debugMode;
	private boolean payEnabled;
	private int configVersion;
	private String region;
	private String apiKey;
	private String secret;
	private ScreenOrientation orientation;
	private AccountInfo accountInfo;
	private PayMode payMode;
	private int sdkVersion;

    /**
     * Static, so a single value is shared by all instances, and it is never parceled.
     */
    public static long sessionStartTime;

	/**
	 * appType, appName, orientation and debugMode have no setters, so these defaults are the
	 * values AppInfo2 copies unless an instance came from a parcel.
	 */
	public SdkParams() {
		this.configVersion = 0;
		this.appName = "XXX";
		this.payMode = PayMode.custom;
		this.sdkVersion = 3040300;
		this.debugMode = DebugMode.ONLINE;
		this.payEnabled = false;
		this.gravity = MiGravity.MI_TOP_RIGHT;
		this.orientation = ScreenOrientation.vertical;
		this.landscape = false;
		this.appType = MiAppType.offline;
	}

	public AccountInfo getAccountInfo() {
		return this.accountInfo;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppKey() {
		return appKey;
	}
	
	public MiAppType getAppType() {
		return appType;
	}

	public String getAppName() {
		return appName;
	}

	public Context getContext() {
		return this.context;
	}

	public DebugMode getDebugMode() {
		return debugMode;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (PatchHook.invokeHook(new Object[]{dest, Integer.valueOf(flags)}, this, null, false, 605, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).handled) {
			return;
		}
		dest.writeInt(this.configVersion);
		dest.writeString(appKey);
		dest.writeString(this.appType.toString());
		dest.writeString(appName);
		dest.writeString(this.orientation.toString());
		dest.writeString(Boolean.toString(landscape));
		dest.writeString(this.payMode.toString());
		// A null accountInfo is allowed; writeParcelable records the null, and readFromParcel gets
		// null back.
		dest.writeParcelable(this.accountInfo, 0);
		dest.writeInt(this.sdkVersion);
		dest.writeString(packageName);
		dest.writeString(this.debugMode.toString());
		dest.writeString(Boolean.toString(this.payEnabled));
		dest.writeString(gravity.toString());
		// The same check guards the reads; if it answered differently on the reading side, the
		// three strings would be left unread or read from the wrong position.
		if(q_2.a() >= 6010100) {
			dest.writeString(region);
			dest.writeString(apiKey);
			dest.writeString(secret);
		}
	}

	/**
	 * createFromParcel and newArray check their own hooks and then delegate to the typed
	 * readFromParcel and createArray.
	 */
	public static final Creator<SdkParams> CREATOR = new Creator() {
		public SdkParams readFromParcel(Parcel src) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{src}, this, null, false, 606, new Class[]{Parcel.class}, SdkParams.class)).handled)
                return ((SdkParams) m0_hook.result);
            SdkParams params = new SdkParams();
            params.configVersion = src.readInt();
            params.appKey = src.readString();
            // Each enum comes back through valueOf() from its toString() text, and a name the enum
            // does not have throws IllegalArgumentException.
            params.appType = MiAppType.valueOf(src.readString());
            params.appName = src.readString();
            params.orientation = ScreenOrientation.valueOf(src.readString());
            params.landscape = Boolean.parseBoolean(src.readString());
            params.payMode = PayMode.valueOf(src.readString());
            // Loads with AccountInfo's class loader and casts the result; a null account stays
            // null.
            params.accountInfo = (AccountInfo) src.readParcelable(AccountInfo.class.getClassLoader());
            params.sdkVersion = src.readInt();
            params.packageName = src.readString();
            params.debugMode = DebugMode.valueOf(src.readString());
            params.payEnabled = Boolean.parseBoolean(src.readString());
            params.gravity = MiGravity.valueOf(src.readString());
            if (q_2.a() >= 6010100) {
                params.region = src.readString();
                params.apiKey = src.readString();
                params.secret = src.readString();
            }
            return params;
        }

		public SdkParams[] createArray(int size) {
			return new SdkParams[size];
		}

		@Override
		public Object createFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 608, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

		@Override
		public Object[] newArray(int i) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 607, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
	};

	public boolean isPayEnabled() {
		return payEnabled;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getSecret(){
		return secret;
	}

	public String getApiKey(){
		return apiKey;
	}

	public ScreenOrientation getOrientation() {
		return this.orientation;
	}
}
