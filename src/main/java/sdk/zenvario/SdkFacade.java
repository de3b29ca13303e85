/*
 * Exposes static entry points for the anti-addiction state and SDK setup. Each method first passes
 * its arguments, a numeric hook id, the parameter types and the return type to
 * PatchHook.invokeHook. When the hook marks its result handled, that result is returned and the
 * normal body is skipped; for void methods nothing is returned. Otherwise the call is forwarded to
 * the AntiStateManager singleton, so the facade keeps no state of its own. initialize is the one
 * method that does more, because it also sets up SdkInitializer before the state manager.
 */
package sdk.zenvario;

import android.app.Activity;
import android.content.Context;

import app.anti.AntiStateManager;
import app.callback.ExitCallback;
import app.callback.LoginCallback;
import app.callback.LoginParams;
import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class SdkFacade {
    public static void notifyAppLaunch(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg}, null, null, true, 370, new Class[]{String.class}, void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().notifyAppLaunch(pkg);
    }

    public static void setAntiEnabled(boolean enabled) {
        // The boolean is boxed as a Byte of 1 or 0 for the invokeHook argument array, while the
        // declared parameter type stays boolean.class.
        if (PatchHook.invokeHook(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, null, null, true, 372,
                new Class[]{boolean.class}, void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().setAntiEnabled(enabled);
    }

    public static void notifyAppExit(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg}, null, null, true, 371, new Class[]{String.class}, void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().notifyAppExit(pkg);
    }

    /**
     * The notifier treats an empty or null package as no game in the foreground and then skips
     * broadcasts and the visitor check.
     */
    public static String getCurrentPackageName() {
        // A handled result is cast to String, so a hook for id 380 must supply a String or null.
        InvokeResult result = PatchHook.invokeHook(new Object[0], null, null, true, 380, new Class[0], String.class);
        if (result.handled) {
            return (String) result.result;
        }
        return AntiStateManager.getInstance().getCurrentPackageName();
    }

    /**
     * The activity is stored in the state manager, and getTopActivity reads it back through hook
     * 381 or the same manager.
     */
    public static void setTopActivity(Activity activity) {
        if (PatchHook.invokeHook(new Object[]{activity}, null, null, true, 382, new Class[]{Activity.class},
                void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().setTopActivity(activity);
    }

    /**
     * SdkInitializer.init runs first, then the state manager's initialize, whose boolean becomes
     * the result. A handled hook must supply a non-null Boolean, because the value is unboxed on
     * return.
     */
    public static boolean initialize(Context context, String sdkVersion, ZenvaRioNotifier.VisitorChecker visitorChecker) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{context, sdkVersion, visitorChecker}, null, null, true, 369,
                new Class[]{Context.class, String.class, ZenvaRioNotifier.VisitorChecker.class}, boolean.class);
        if (result.handled) {
            return (Boolean) result.result;
        }
        SdkInitializer.getInstance().init(context);
        return AntiStateManager.getInstance().initialize(context, sdkVersion, visitorChecker);
    }

    /**
     * The device info provider is typed as LoginCallback and the user info provider below as
     * ExitCallback. The facade only hands them to the state manager, and getUserInfoProvider reads
     * the user one back.
     */
    public static void setDeviceInfoProvider(LoginCallback deviceInfoProvider) {
        if (PatchHook.invokeHook(new Object[]{deviceInfoProvider}, null, null, true, 377, new Class[]{LoginCallback.class},
                void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().setDeviceInfoProvider(deviceInfoProvider);
    }

    public static void setUserInfoProvider(ExitCallback userInfoProvider) {
        if (PatchHook.invokeHook(new Object[]{userInfoProvider}, null, null, true, 379, new Class[]{ExitCallback.class},
                void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().setUserInfoProvider(userInfoProvider);
    }

    public static void setGameParams(LoginParams gameParams) {
        if (PatchHook.invokeHook(new Object[]{gameParams}, null, null, true, 374, new Class[]{LoginParams.class},
                void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().setGameParams(gameParams);
    }

    /**
     * Whitelist additions and removals go straight to the state manager, and the facade makes no
     * null or duplicate checks of its own.
     */
    public static void addWhitelist(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg}, null, null, true, 383, new Class[]{String.class}, void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().addWhitelist(pkg);
    }

    public static void removeWhitelist(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg}, null, null, true, 384, new Class[]{String.class}, void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().removeWhitelist(pkg);
    }

    /**
     * Returns whatever setGameParams last stored in the state manager, unless hook 375 supplies
     * the value.
     */
    public static LoginParams getGameParams() {
        InvokeResult result = PatchHook.invokeHook(new Object[0], null, null, true, 375, new Class[0], LoginParams.class);
        if (result.handled) {
            return (LoginParams) result.result;
        }
        return AntiStateManager.getInstance().getGameParams();
    }

    public static ExitCallback getUserInfoProvider() {
        InvokeResult result = PatchHook.invokeHook(new Object[0], null, null, true, 378, new Class[0], ExitCallback.class);
        if (result.handled) {
            return (ExitCallback) result.result;
        }
        return AntiStateManager.getInstance().getUserInfoProvider();
    }

    public static Activity getTopActivity() {
        InvokeResult result = PatchHook.invokeHook(new Object[0], null, null, true, 381, new Class[0], Activity.class);
        if (result.handled) {
            return (Activity) result.result;
        }
        return AntiStateManager.getInstance().getTopActivity();
    }

    /**
     * The notifier calls this before killing the process when a non-visitor runs out of time, so
     * the activities are finished first.
     */
    public static void clearActivities() {
        if (PatchHook.invokeHook(new Object[0], null, null, true, 385, new Class[0], void.class).handled) {
            return;
        }
        AntiStateManager.getInstance().clearActivities();
    }
}
