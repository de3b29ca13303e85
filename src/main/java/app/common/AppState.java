/*
 * Holds process-wide state: the application context captured by init, a debug flag set explicitly,
 * and a log switch that is read from DiagnosisFacade instead of being stored.
 */
package app.common;

import android.content.Context;

import diagnosis.DiagnosisFacade;

/**
 * 全局信息
 */
public abstract class AppState {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is stored instead of the passed one, so this static field does
        // not keep a short-lived caller context alive.
        appContext = context.getApplicationContext();
    }

    private static boolean debugMode = false;


    public static void setDebugMode(boolean debugMode) {
        AppState.debugMode = debugMode;
    }

    public static boolean isLogEnabled() {
        return DiagnosisFacade.isDebugEnabled();
    }


    public static boolean isDebugMode() {
        return debugMode;
    }

}
