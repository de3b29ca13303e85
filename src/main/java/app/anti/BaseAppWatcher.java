/*
 * Holds the state every watcher shares: the listener, the application context and the current
 * package name. Subclasses write packageName, and the AppStateWatcher getter returns it unchanged.
 * A listener must be set before getAppStateListener is used, or it throws.
 */
package app.anti;

import android.content.Context;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class BaseAppWatcher implements AppStateWatcher {

    private AppStateListener appStateListener;
    protected Context appContext;
    protected String packageName;

    @Override
    public void setAppStateListener(AppStateListener stateListener) {
        appStateListener = stateListener;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public BaseAppWatcher(Context context) {
        // Stores the application context, so a null context throws here.
        appContext = context.getApplicationContext();
    }

    public AppStateListener getAppStateListener() {
        // A hotfix patch may take over this call and supply the result.
        InvokeResult invokeHookResult = PatchHook.invokeHook(new Object[0],
                this,
                null,
                false,
                394,
                new Class[0],
                AppStateListener.class);
        if (invokeHookResult.handled) {
            return (AppStateListener) invokeHookResult.result;
        }
        if (appStateListener != null) {
            return appStateListener;
        }
        // Reached when no hook handles the call and no listener has been set.
        throw new IllegalStateException("should call setAppStateListener() before use it!");
    }
}
