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

/**
 * Process-wide singleton that ties app state changes to play-time tracking and anti-addiction
 * notices.
 */
public class AntiStateManager {

    private static final AntiStateManager instance = new AntiStateManager();
    private static boolean enabled = true;
    private AntiChecker antiChecker;
    private AppStateWatcher appStateWatcher;
    private AppStateListener appStateListener = new AppStateListener() {

        @Override
        public void onAppStateChanged(String currentPkg, String fgPkg) {
            Object[] obj = new Object[]{currentPkg, fgPkg};
            boolean flag = false;
            InvokeResult invokeHookResult = PatchHook.invokeHook(obj,
                    this,
                    null,
                    false,
                    416,
                    new Class[]{String.class, String.class},
                    Void.TYPE);
            if (invokeHookResult.handled) {
                return;
            }
            // A non-empty first argument means that package went to the background: reporting
            // stops and a background state is posted.
            if (!TextUtils.isEmpty(currentPkg)) {
                getPrimaryStore().stopReport(false);
                getSecondaryStore().stopReport(false);
                PlayTimeTracker.getInstance().onBackground();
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
            // A non-empty second argument means that package came to the foreground.
            if (!TextUtils.isEmpty(fgPkg)) {
                getSecondaryStore().startReport(fgPkg);
                PlayTimeTracker.getInstance().onForeground();
                if (!antiChecker.isAllowed(fgPkg)) {
                    // A state source with a positive response count is sent now; otherwise the
                    // package is reported to the primary store.
                    if (!(stateSource == null || stateSource.getResponse().getCount() <= 0)) {
                        flag = true;
                    }
                    if (flag) {
                        stateController.onAntiStateChanged(fgPkg,
                                MiAntiState.fromInt(stateSource.getCode()),
                                stateSource.getResponse());
                    } else {
                        getPrimaryStore().startReport(fgPkg);
                    }
                    // The foreground notice is posted only for packages that are not allowed.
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
    private Activity lastActivity;
    private String account;
    private Context context;
    private LoginParams policyCallback;
    private ReportControl primaryStore;
    private ReportControl secondaryStore;
    /**
     * Synchronized because whitelist edits and lookups may happen on different threads.
     */
    private Set pendingAccounts = Collections.synchronizedSet(new HashSet());
    private LoginCallback configProvider;
    private ResultParcel stateSource;
    private AntiStateListener stateController;
    private ExitCallback userInfoProvider;
    /**
     * State notices posted here run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AntiStateManager() {
    }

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
        // Any watcher counts, whether from initialize or set directly.
        if (appStateWatcher == null) {
            throw new IllegalStateException("should call MiAntiSDK.init first or use MiAntiSDK.setAppStateWatcher to use your owen !!!");
        }
    }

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
            // Created lazily and needs context, so it is usable only after initialize.
            primaryStore = new OnlineReportControl(context);
        }
        return primaryStore;
    }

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

    private boolean init(Context context2,
                         ZenvaRioNotifier.VisitorChecker visitorChecker,
                         AppStateWatcher appStateWatcher2) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{context2,
                        visitorChecker,
                        appStateWatcher2},
                this,
                null,
                false,
                411,
                new Class[]{Context.class, ZenvaRioNotifier.VisitorChecker.class, AppStateWatcher.class},
                Boolean.TYPE);
        if (invokeHookResult.handled) {
            return ((Boolean) invokeHookResult.result).booleanValue();
        }
        // An existing checker is kept across calls.
        if (antiChecker == null) {
            antiChecker = new AntiPolicyChecker(context2);
        }
        appStateWatcher = appStateWatcher2;
        // The listener must be set before start(), since callbacks call getAppStateListener.
        appStateWatcher2.setAppStateListener(appStateListener);
        stateController = new ZenvaRioNotifier(context2, visitorChecker);
        return appStateWatcher2.start();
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
        getSecondaryStore().startReport(pkg);
        // Checks only non-whitelisted packages in debugMode, for the isAdultUser result, and only
        // the current foreground package; the secondary report above always runs.
        if (!isWhitelisted(pkg) && SdkConfig.debugMode && isAdultUser() && TextUtils.equals(pkg, getCurrentPackageName())) {
            checkInitialized();
            return true;
        }
        return false;
    }

    public LoginParams getPolicyCallback() {
        return policyCallback;
    }

    public LoginCallback getConfigProvider() {
        return configProvider;
    }

    public String getAccount() {
        return account;
    }

    public ExitCallback getUserInfoProvider() {
        return userInfoProvider;
    }

    public void setTopActivity(Activity activity) {
        lastActivity = activity;
    }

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

    public void setConfigProvider(LoginCallback loginCallback) {
        configProvider = loginCallback;
    }

    public void setPolicyCallback(LoginParams loginParams) {
        policyCallback = loginParams;
    }

    public void setUserInfoProvider(ExitCallback loginCallback) {
        userInfoProvider = loginCallback;
    }

    public void setStateSource(ResultParcel resultParcel) {
        stateSource = resultParcel;
    }

    public void setAntiEnabled(boolean isEnabled) {
        if (!PatchHook.invokeHook(new Object[]{new Byte(isEnabled ? (byte) 1 : 0)},
                this,
                null,
                false,
                401,
                new Class[]{Boolean.TYPE},
                Void.TYPE).handled) {
            // Throws if no watcher is set.
            checkInitialized();
            if (!isEnabled) getPrimaryStore().stopReport(false);
            if (!isEnabled) getSecondaryStore().stopReport(false);
        }
    }

    public boolean initialize(Context context2,
                              String account2,
                              ZenvaRioNotifier.VisitorChecker visitorChecker) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{context2,
                        account2,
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
        // Only the first call takes effect; later calls return true and change nothing.
        if (context != null) {
            com.xiaomi.gamecenter.sdk.log.g_2.c("MiAntiSDK", "inited, ignore!");
            return true;
        }
        Context applicationContext;
        // Stores the application context, so a null context2 throws here.
        context = context2.getApplicationContext();
        account = account2;
        applicationContext = context;
        return init(context2, visitorChecker, new ActivityWatcher(applicationContext));
    }

    public void notifyAppExit(String str) {
        if (!PatchHook.invokeHook(new Object[]{str},
                this,
                null,
                false,
                399,
                new Class[]{String.class},
                Void.TYPE).handled) {
            // Marks the package online only when the primary store is the online implementation.
            if (needsCheck(str) && (getPrimaryStore() instanceof OnlineReportControl)) {
                ((OnlineReportControl) getPrimaryStore()).setOnline(str, true);
            }
        }
    }

    public void startWatching() {
        if (!PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                403,
                new Class[0],
                Void.TYPE).handled) {
            // Finishes all tracked activities; throws if no watcher is set.
            appStateWatcher.clearActivities();
        }
    }

    public void addWhitelist(String str) {
        if (!PatchHook.invokeHook(new Object[]{str},
                this,
                null,
                false,
                406,
                new Class[]{String.class},
                Void.TYPE).handled) {
            pendingAccounts.add(str);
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
        return invokeHookResult.handled ? (String) invokeHookResult.result : appStateWatcher.getPackageName();
    }

    public void removeWhitelist(String str) {
        if (!PatchHook.invokeHook(new Object[]{str},
                this,
                null,
                false,
                407,
                new Class[]{String.class},
                Void.TYPE).handled) {
            pendingAccounts.remove(str);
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
        // Falls back to the activity last given to setTopActivity when the watcher has none.
        return topActivity == null ? lastActivity : topActivity;
    }

    public boolean isWhitelisted(String str) {
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[]{str},
                this,
                null,
                false,
                408,
                new Class[]{String.class},
                Boolean.TYPE);
        return invokeHookResult.handled ?
                ((Boolean) invokeHookResult.result).booleanValue() :
                pendingAccounts.contains(str);
    }

    public boolean isAdultUser() {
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
        // Returns true when a user is set and is not a verified adult, despite the method name;
        // with no user it returns false.
        if (info == null || (info.isVerified() && !info.isMinor())) {
            return false;
        }
        return true;
    }

    public AntiStateListener getStateController() {
        return stateController;
    }
}
