/*
 * A singleton that links the app state watcher, the policy checker, two report controls,
 * PlayTimeTracker and the state listener. initialize() runs once. It stores the application
 * context, builds an AntiPolicyChecker, an ActivityWatcher and a ZenvaRioNotifier, and starts the
 * watcher. Watcher events then arrive at appStateListener, which stops or starts reporting and
 * posts background and foreground states to the main thread. notifyAppLaunch and notifyAppExit
 * drive the primary report for packages that pass needsCheck. setAntiEnabled throws
 * IllegalStateException before initialization. Most methods first pass the call to
 * PatchHook.invokeHook and return its result when it is marked handled.
 */
package app.anti;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import app.zenvario.report.HeartBeatReporter;
import app.zenvario.report.OnlineReportControl;
import app.zenvario.report.PlayTimeInfo;
import app.zenvario.report.ReportControl;
import app.zenvario.report.ResultParcel;

import com.xiaomi.gamecenter.sdk.anti.MiAntiState;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import sdk.zenvario.ZenvaRioNotifier;
import sdk.zenvario.AntiStateListener;
import sdk.zenvario.PlayTimeTracker;
import sdk.zenvario.SdkConfig;
import app.callback.ExitCallback;
import app.callback.LoginCallback;
import app.callback.LoginParams;

public class AntiStateManager {

    private static final AntiStateManager instance = new AntiStateManager();
    private static boolean enabled = true;
    private AntiChecker antiChecker;
    private AppStateWatcher appStateWatcher;
    /**
     * Called on the watcher's thread. currentPkg is the package leaving the foreground and fgPkg
     * the one entering it. Either may be null or empty, and that half is then skipped, so one call
     * can handle both transitions.
     */
    private AppStateListener appStateListener = new AppStateListener() {

        @Override
        public void onAppStateChanged(String currentPkg, String fgPkg) {
            InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{currentPkg, fgPkg},
                    this,
                    null,
                    false,
                    416,
                    new Class[]{String.class, String.class},
                    Void.TYPE);
            if (invokeHookResult.handled) {
                return;
            }
            if (!TextUtils.isEmpty(currentPkg)) {
                // Both reports stop and play time pauses right away on this thread. Only the
                // listener notification is posted to the main thread.
                getPrimaryStore().stopReport(false);
                getSecondaryStore().stopReport(false);
                PlayTimeTracker.getInstance().onBackground();
                // Posting keeps every background notification to stateController on the main
                // looper.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (PatchHook.invokeHook(new Object[0], this, null, false, 417, new Class[0], Void.TYPE).handled) {
                            return;
                        }
                        stateController.onAntiStateChanged(currentPkg,
                                MiAntiState.STATE_APP_BACKGROUND,
                                new PlayTimeInfo(currentPkg));
                    }
                });
            }
            if (!TextUtils.isEmpty(fgPkg)) {
                // The heartbeat report and play time start for every foreground package, before
                // the policy check.
                getSecondaryStore().startReport(fgPkg);
                PlayTimeTracker.getInstance().onForeground();
                // Allowed packages get nothing further. Disallowed packages receive either a
                // stored state or a primary report, followed by a foreground notification.
                if (!antiChecker.isAllowed(fgPkg)) {
                    // A stored result with a response count above zero is delivered at once, with
                    // its code mapped through MiAntiState.fromInt. With a count of 0, or no result
                    // set, the primary report starts instead. Because the stored state is
                    // delivered before the foreground post, the listener sees it first.
                    if (stateSource != null && stateSource.getResponse().getCount() > 0) {
                        stateController.onAntiStateChanged(fgPkg,
                                MiAntiState.fromInt(stateSource.getCode()),
                                stateSource.getResponse());
                    } else {
                        getPrimaryStore().startReport(fgPkg);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PatchHook.invokeHook(new Object[0], this, null, false, 418, new Class[0], Void.TYPE).handled) {
                                return;
                            }
                            stateController.onAntiStateChanged(fgPkg,
                                    MiAntiState.STATE_APP_FOREGROUND,
                                    new PlayTimeInfo(fgPkg));
                        }
                    });
                }
            }
        }
    };
    /**
     * Fallback for getTopActivity; it changes only through setTopActivity.
     */
    private Activity lastActivity;
    private String sdkVersion;
    private Context context;
    private LoginParams gameParams;
    /**
     * Both report controls are created lazily by their getters, so read them only through
     * getPrimaryStore and getSecondaryStore.
     */
    private ReportControl primaryStore;
    private ReportControl secondaryStore;
    /**
     * Synchronized because isAllowed reads it on the watcher thread while callers may add or
     * remove entries on other threads.
     */
    private Set whitelist = Collections.synchronizedSet(new HashSet());
    private LoginCallback deviceInfoProvider;
    private ResultParcel stateSource;
    private AntiStateListener stateController;
    private ExitCallback userInfoProvider;
    /**
     * Bound to the main looper no matter which thread loads the class.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AntiStateManager() {
    }

    /**
     * appStateWatcher is set only by init, so this fails until initialize has run or a hook
     * handles the call.
     */
    private void checkInitialized() {
        if (PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                409,
                new Class[0],
                Void.TYPE).handled) {
            return;
        }
        if (appStateWatcher == null) {
            throw new IllegalStateException("should call MiAntiSDK.init first or use MiAntiSDK.setAppStateWatcher to use your owen !!!");
        }
    }

    /**
     * The first call creates the store with the context saved by initialize. Later calls return
     * the same instance.
     */
    private ReportControl getPrimaryStore() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                412,
                new Class[0],
                ReportControl.class);
        if (invokeHookResult.handled) {
            return (ReportControl) invokeHookResult.result;
        }
        if (primaryStore == null) {
            primaryStore = new OnlineReportControl(context);
        }
        return primaryStore;
    }

    /**
     * Follows the same lazy pattern as getPrimaryStore. This store is the heartbeat reporter that
     * starts on every foreground and launch.
     */
    private ReportControl getSecondaryStore() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                413,
                new Class[0],
                ReportControl.class);
        if (invokeHookResult.handled) {
            return (ReportControl) invokeHookResult.result;
        }
        if (secondaryStore == null) {
            secondaryStore = new HeartBeatReporter(context);
        }
        return secondaryStore;
    }

    public static AntiStateManager getInstance() {
        return instance;
    }

    /**
     * Receives the caller's context as passed to initialize, not the application context. An
     * existing antiChecker is kept. The listener is attached before start(), because
     * ActivityWatcher's getAppStateListener throws while none is set. The result is whatever the
     * watcher's start() returns.
     */
    private boolean init(Context context,
                         ZenvaRioNotifier.VisitorChecker visitorChecker,
                         AppStateWatcher appStateWatcher) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{context,
                        visitorChecker,
                        appStateWatcher},
                this,
                null,
                false,
                411,
                new Class[]{Context.class, ZenvaRioNotifier.VisitorChecker.class, AppStateWatcher.class},
                Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        if (antiChecker == null) {
            antiChecker = new AntiPolicyChecker(context);
        }
        this.appStateWatcher = appStateWatcher;
        appStateWatcher.setAppStateListener(appStateListener);
        stateController = new ZenvaRioNotifier(context, visitorChecker);
        return appStateWatcher.start();
    }

    private boolean needsCheck(String pkg) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{pkg},
                this,
                null,
                false,
                400,
                new Class[]{String.class},
                Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        // For example, a whitelisted package returns false here, yet its heartbeat report has
        // already started.
        getSecondaryStore().startReport(pkg);
        // Checks only non-whitelisted packages while anti-addiction is on, for restricted users, and
        // only the current foreground package; the secondary report above always runs.
        if (!isWhitelisted(pkg) && SdkConfig.antiAddictionEnabled && isRestrictedUser() && TextUtils.equals(pkg, getCurrentPackageName())) {
            // Reached only when all four conditions hold.
            checkInitialized();
            return true;
        }
        return false;
    }

    public LoginParams getGameParams() {
        return gameParams;
    }

    public LoginCallback getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public ExitCallback getUserInfoProvider() {
        return userInfoProvider;
    }

    /**
     * The recorded activity is used only when the watcher reports no top activity.
     */
    public void setTopActivity(Activity activity) {
        lastActivity = activity;
    }

    /**
     * Starts the primary report only for packages that pass needsCheck. The heartbeat report
     * starts in either case, inside needsCheck.
     */
    public void notifyAppLaunch(String pkg) {
        if (PatchHook.invokeHook(new Object[]{pkg},
                this,
                null,
                false,
                398,
                new Class[]{String.class},
                Void.TYPE).handled) {
            return;
        }
        if (needsCheck(pkg)) {
            getPrimaryStore().startReport(pkg);
        }
    }

    public void setDeviceInfoProvider(LoginCallback loginCallback) {
        deviceInfoProvider = loginCallback;
    }

    public void setGameParams(LoginParams loginParams) {
        gameParams = loginParams;
    }

    /**
     * Both AntiPolicyChecker and isRestrictedUser read this provider on every check, so replacing
     * it changes later decisions.
     */
    public void setUserInfoProvider(ExitCallback userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    /**
     * Consulted only when a disallowed package comes to the foreground.
     */
    public void setStateSource(ResultParcel resultParcel) {
        stateSource = resultParcel;
    }

    public void setAntiEnabled(boolean isEnabled) {
        // The flag is boxed as a Byte of 1 or 0 for the hook arguments.
        if (!PatchHook.invokeHook(new Object[]{new Byte(isEnabled ? (byte) 1 : 0)},
                this,
                null,
                false,
                401,
                new Class[]{Boolean.TYPE},
                Void.TYPE).handled) {
            // Disabling stops both reports. Enabling does nothing more here, so reporting resumes
            // only on later foreground or launch events.
            checkInitialized();
            if (!isEnabled) getPrimaryStore().stopReport(false);
            if (!isEnabled) getSecondaryStore().stopReport(false);
        }
    }

    public boolean initialize(Context context,
                              String sdkVersion,
                              ZenvaRioNotifier.VisitorChecker visitorChecker) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{context,
                        sdkVersion,
                        visitorChecker},
                this,
                null,
                false,
                397,
                new Class[]{Context.class, String.class, ZenvaRioNotifier.VisitorChecker.class},
                Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        // Once a context is stored, later calls log a message and return true without running init
        // again.
        if (this.context != null) {
            com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", "inited, ignore!");
            return true;
        }
        // Stores the application context, so a null context throws here.
        this.context = context.getApplicationContext();
        this.sdkVersion = sdkVersion;
        // The watcher gets the application context, while init receives the caller's original
        // context.
        return init(context, visitorChecker, new ActivityWatcher(this.context));
    }

    public void notifyAppExit(String pkg) {
        if (!PatchHook.invokeHook(new Object[]{pkg},
                this,
                null,
                false,
                399,
                new Class[]{String.class},
                Void.TYPE).handled) {
            // Both conditions must hold before the primary store's setOnline call. It runs only
            // when needsCheck passes and the store is an OnlineReportControl.
            if (needsCheck(pkg) && (getPrimaryStore() instanceof OnlineReportControl)) {
                ((OnlineReportControl) getPrimaryStore()).setOnline(pkg, true);
            }
        }
    }

    public void clearActivities() {
        if (!PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                403,
                new Class[0],
                Void.TYPE).handled) {
            // Delegates to the watcher. For ActivityWatcher, this finishes every tracked activity.
            appStateWatcher.clearActivities();
        }
    }

    public void addWhitelist(String pkg) {
        if (!PatchHook.invokeHook(new Object[]{pkg},
                this,
                null,
                false,
                406,
                new Class[]{String.class},
                Void.TYPE).handled) {
            whitelist.add(pkg);
        }
    }

    public String getCurrentPackageName() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                404,
                new Class[0],
                String.class);
        // The watcher's package is set on foreground and cleared to null on background.
        return invokeHookResult.handled ? (String) invokeHookResult.result : appStateWatcher.getPackageName();
    }

    public void removeWhitelist(String pkg) {
        if (!PatchHook.invokeHook(new Object[]{pkg},
                this,
                null,
                false,
                407,
                new Class[]{String.class},
                Void.TYPE).handled) {
            whitelist.remove(pkg);
        }
    }

    public Activity getTopActivity() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                405,
                new Class[0],
                Activity.class);
        if (invokeHookResult.handled) {
            return (Activity) invokeHookResult.result;
        }
        Activity topActivity = appStateWatcher.getTopActivity();
        // Falls back to the activity recorded by setTopActivity.
        return topActivity == null ? lastActivity : topActivity;
    }

    public boolean isWhitelisted(String pkg) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{pkg},
                this,
                null,
                false,
                408,
                new Class[]{String.class},
                Boolean.TYPE);
        return invokeHookResult.handled ?
                ((Boolean) invokeHookResult.result).booleanValue() :
                whitelist.contains(pkg);
    }

    public boolean isRestrictedUser() {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                410,
                new Class[0],
                Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        ExitCallback info = getInstance().getUserInfoProvider();
        // True when a user is set and is not a verified adult; with no user it returns false.
        if (info == null || (info.isVerified() && !info.isMinor())) {
            return false;
        }
        return true;
    }

    /**
     * Null until initialize has created the ZenvaRioNotifier.
     */
    public AntiStateListener getStateController() {
        return stateController;
    }
}
