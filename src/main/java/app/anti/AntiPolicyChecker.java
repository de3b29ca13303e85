/*
 * Decides whether a package may run without anti-addiction limits. It checks a hook result first,
 * then the whitelist, then the global SdkConfig flag, and last the current user from
 * AntiStateManager. It reads that shared state on every call and caches nothing.
 */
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

    public AntiPolicyChecker(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * The answer depends only on the user provider, not on the package. No provider gives false.
     * An empty user id gives false. A verified adult gives false. Any other user gives true. For
     * example, a verified minor or an unverified adult both give true.
     */
    public boolean isUserRestricted(String packageName) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{packageName}, this, null, false, 396, new Class[]{String.class}, Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        ExitCallback user = AntiStateManager.getInstance().getUserInfoProvider();
        if (user != null) {
            if (TextUtils.isEmpty(user.getUserId())) {
                return false;
            }
            if (user.isVerified() && !user.isMinor()) {
                return false;
            }
        } else {
            com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", "user not set");
            return false;
        }
        return true;
    }

    @Override
    public boolean isAllowed(String pkg) {
        // Whitelisted packages always pass, and all pass while anti-addiction is off; otherwise
        // only unrestricted users pass.
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{pkg}, this, null, false, 395, new Class[]{String.class}, Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        } else if (AntiStateManager.getInstance().isWhitelisted(pkg)) {
            return true;
        } else {
            // The static flag is read on every call, so changing it affects the next check without
            // reinitializing.
            if (!SdkConfig.antiAddictionEnabled) {
                com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", pkg + " anti not enabled");
                return true;
            } else if (!isUserRestricted(pkg)) {
                com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", pkg + " user is adult");
                return true;
            } else {
                com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", pkg + " anti enabled");
                return false;
            }
        }
    }
}
