package app.anti;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import sdk.zenvario.SdkConfig;
import app.callback.ExitCallback;

public class AntiPolicyChecker implements AntiChecker {

    private Context context;
    private PackageManager packageManager;

    public AntiPolicyChecker(Context context2) {
        context = context2;
        packageManager = context2.getPackageManager();
    }

    /**
     * Returns true unless no user is set, the user id is empty, or the user is verified and not a
     * minor.
     */
    public boolean isUserRestricted(String packageName) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{packageName}, this, null, false, 396, new Class[]{String.class}, Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        ExitCallback loginCallback = AntiStateManager.getInstance().getUserInfoProvider();
        if (loginCallback != null) {
            if (TextUtils.isEmpty(loginCallback.getUserId())) {
                return false;
            }
            if (loginCallback.isVerified() && !loginCallback.isMinor()) {
                return false;
            }
        } else {
            com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", "user not set");
            return false;
        }
        return true;
    }

    @Override
    public boolean isAllowed(String str) {
        // Whitelisted packages and disabled debugMode always pass; otherwise only unrestricted
        // users pass.
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{str}, this, null, false, 395, new Class[]{String.class}, Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        } else if (AntiStateManager.getInstance().isWhitelisted(str)) {
            return true;
        } else {
            if (!SdkConfig.debugMode) {
                com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", str + " anti not enabled");
                return true;
            } else if (!isUserRestricted(str)) {
                com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", str + " user is adult");
                return true;
            } else {
                com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", str + " anti enabled");
                return false;
            }
        }
    }
}
