/*
 * Holds an app configuration record built from an SdkParams and parcels it field by field. The
 * public constructor copies selected SdkParams values, and fields with no SdkParams counterpart
 * keep their initializers. No constructor sets appId, channel, statusCode, resultCode or callback;
 * the CREATOR fills them when it rebuilds an instance from a parcel. writeToParcel and
 * readFromParcel must list the same fields in the same order, including the trailing region,
 * apiKey and secret, which both include only when q_2.a() returns at least 6010100. Each hooked
 * method defers to PatchHook.invokeHook first and skips its body when the result is handled.
 */
package app.model2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.gamecenter.sdk.IServiceCallback;
import com.xiaomi.gamecenter.sdk.MiAppType;
import com.xiaomi.gamecenter.sdk.PayMode;
import com.xiaomi.gamecenter.sdk.ScreenOrientation;
import com.xiaomi.gamecenter.sdk.entry.DebugMode;
import com.xiaomi.gamecenter.sdk.entry.MiGravity;
import com.xiaomi.gamecenter.sdk.q_2;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class AppInfo2 implements Parcelable {
    public static final Creator<AppInfo2> CREATOR = new Creator() {
        public AppInfo2 readFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 602, new Class[]{Parcel.class}, AppInfo2.class)).handled)
                return ((AppInfo2) m0_hook.result);
            AppInfo2 appInfo = new AppInfo2();
            appInfo.appId = parcel.readInt();
            appInfo.appKey = parcel.readString();
            // Enums travel as their toString() text and come back through valueOf(), so a name the
            // enum lacks throws IllegalArgumentException and aborts the whole read.
            appInfo.appType = MiAppType.valueOf(parcel.readString());
            appInfo.versionName = parcel.readString();
            appInfo.orientation = ScreenOrientation.valueOf(parcel.readString());
            appInfo.landscape = Boolean.parseBoolean(parcel.readString());
            appInfo.payMode = PayMode.valueOf(parcel.readString());
            // Reads with AppInfo2's class loader; a null account written by writeParcelable comes
            // back as null.
            appInfo.accountInfo = parcel.readParcelable(AppInfo2.class.getClassLoader());
            appInfo.packageName = parcel.readString();
            appInfo.channel = parcel.readString();
            appInfo.statusCode = parcel.readInt();
            appInfo.resultCode = parcel.readInt();
            try {
                // callback is set only when the binder is non-null and queryLocalInterface finds
                // the named interface in this process; otherwise that call returns null. Any
                // exception here is ignored, leaving callback null, and reading continues with
                // sdkVersion.
                IBinder strongBinder = parcel.readStrongBinder();
                if (strongBinder != null) {
                    appInfo.callback = (IServiceCallback) strongBinder.queryLocalInterface("com.xiaomi.gamecenter.sdk.IServiceCallback");
                }
            } catch (Exception e) {
            }
            appInfo.sdkVersion = parcel.readInt();
            appInfo.extraText = parcel.readString();
            appInfo.debugMode = DebugMode.valueOf(parcel.readString());
            appInfo.payEnabled = Boolean.valueOf(parcel.readString()).booleanValue();
            appInfo.gravity = MiGravity.valueOf(parcel.readString());
            // This check must give the same answer as the one in writeToParcel; otherwise the
            // three strings are either missing or left unread, and every later read is misaligned.
            if (q_2.a() >= 6010100) {
                appInfo.region = parcel.readString();
                appInfo.apiKey = parcel.readString();
                appInfo.secret = parcel.readString();
            }
            return appInfo;
        }

        public AppInfo2[] createArray(int i) {
            return new AppInfo2[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 604, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 603, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
    };
    private int appId;
    private String appKey;
    private String versionName = "XXX";
    private MiAppType appType;
    private AccountInfo accountInfo;
    private String packageName;
    private String channel;
    private int statusCode;
    private int resultCode;
    private IServiceCallback callback;
    private int sdkVersion = 3040300;
    private String extraText;
    private ScreenOrientation orientation;
    private boolean landscape = false;
    private PayMode payMode = PayMode.custom;
    private DebugMode debugMode = DebugMode.ONLINE;
    private boolean payEnabled = false;
    private MiGravity gravity = MiGravity.MI_TOP_RIGHT;
    private String secret;
    private String apiKey;
    private String region;

    /**
     * Used by the CREATOR. It sets orientation, which has no field initializer, so a parcel-built
     * instance starts out vertical before the read overwrites it.
     */
    private AppInfo2() {
        this.orientation = ScreenOrientation.vertical;
        this.landscape = false;
    }

    public AppInfo2(SdkParams sdkParams) {
        this.sdkParamsConvertAppInfo(sdkParams);
    }

    /**
     * A null sdkParams returns early and leaves appType and orientation null, and writeToParcel
     * calls toString() on both, so they must be set before parceling. extraText takes the
     * SdkParams package name, while packageName comes from the Context and stays null when there
     * is no Context. landscape, payMode, gravity and sdkVersion are not copied and keep their
     * field defaults.
     */
    private void sdkParamsConvertAppInfo(SdkParams sdkParams) {
        if (sdkParams == null) {
            return;
        }
        this.appKey = sdkParams.getAppKey();
        this.appType = sdkParams.getAppType();
        this.versionName = sdkParams.getAppName();
        this.orientation = sdkParams.getOrientation();
        this.accountInfo = sdkParams.getAccountInfo();
        this.extraText = sdkParams.getPackageName();
        this.debugMode = sdkParams.getDebugMode();
        this.payEnabled = sdkParams.isPayEnabled();
        if (sdkParams.getContext() != null) {
            this.packageName = sdkParams.getContext().getPackageName();
        }
        this.region = sdkParams.getRegion();
        this.apiKey = sdkParams.getApiKey();
        this.secret = sdkParams.getSecret();
    }

    public int describeContents() {
        return 0;
    }

    public String getAppIdString() {
		InvokeResult m0_hook;
		if ((m0_hook = PatchHook.invokeHook(new Object[0], this, null, false, 601, new Class[0], String.class)).handled)
			return ((String) m0_hook.result);
		// With appId 0 and sdkVersion above 1 (the default 3040300 qualifies), the stored
		// extraText is returned unchanged; for a constructor-built instance that is the SdkParams
		// package name. Any other case overwrites extraText with the decimal appId, so appId 42
		// makes extraText "42", and a later writeToParcel then sends that value.
		if (this.appId == 0 && this.sdkVersion > 1) {
			return this.extraText;
		}
		return this.extraText = String.valueOf(this.appId);
	}

    public String getAppKey() {
        return this.appKey;
    }

    public void writeToParcel(Parcel parcel, int flag) {
        InvokeResult m0_hook = PatchHook.invokeHook(new Object[]{parcel, Integer.valueOf(flag)}, this, null, false, 600, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE);
        if (!m0_hook.handled) {
            parcel.writeInt(this.appId);
            parcel.writeString(this.appKey);
            // appType, orientation, payMode, debugMode and gravity must be non-null here, because
            // each one is written through toString().
            parcel.writeString(this.appType.toString());
            parcel.writeString(this.versionName);
            parcel.writeString(this.orientation.toString());
            parcel.writeString(Boolean.toString(this.landscape));
            parcel.writeString(this.payMode.toString());
            parcel.writeParcelable(this.accountInfo, 0);
            parcel.writeString(this.packageName);
            parcel.writeString(this.channel);
            parcel.writeInt(this.statusCode);
            parcel.writeInt(this.resultCode);
            // A null callback is written as a null binder, which readFromParcel then skips.
            parcel.writeStrongInterface(this.callback);
            parcel.writeInt(this.sdkVersion);
            parcel.writeString(this.extraText);
            parcel.writeString(this.debugMode.toString());
            parcel.writeString(Boolean.toString(this.payEnabled));
            parcel.writeString(this.gravity.toString());
            if (q_2.a() >= 6010100) {
                parcel.writeString(this.region);
                parcel.writeString(this.apiKey);
                parcel.writeString(this.secret);
            }
        }
    }
}
