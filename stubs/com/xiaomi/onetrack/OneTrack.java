package com.xiaomi.onetrack;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the tracking SDK: no network; every tracked event is written as one log line
 * (tag "OneTrack") with its common, dynamic and own properties.
 */
public class OneTrack {
    public static final String STANDIN_OAID = "standin-oaid-0001";

    public enum Mode { SDK }

    public interface ICommonPropertyProvider {
        Map getDynamicProperty(String eventName);
    }

    private static boolean debugMode;
    private static boolean notAllowReadOaid;
    private static boolean disable;
    private static boolean testMode;

    private final Configuration configuration;
    private boolean privacyPolicyAccepted;
    private Map commonProperty;
    private ICommonPropertyProvider provider;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setNotAllowReadOaid(boolean notAllow) {
        notAllowReadOaid = notAllow;
    }

    public static void setDisable(boolean disabled) {
        disable = disabled;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        privacyPolicyAccepted = accepted;
    }

    public String getOAID(Context context) throws OnMainThreadException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new OnMainThreadException();
        }
        // Gives the same fixed string on every device, or an empty one after
        // setNotAllowReadOaid(true); the tracking SDK instead reads the device's own OAID, so IDs
        // seen through this stub never differ between installs.
        return notAllowReadOaid ? "" : STANDIN_OAID;
    }

    public void setCommonProperty(Map properties) {
        commonProperty = properties;
    }

    public void setDynamicCommonProperty(ICommonPropertyProvider provider) {
        this.provider = provider;
    }

    public void track(String eventName, Map properties) {
        if (disable) {
            return;
        }
        try {
            StringBuilder line = new StringBuilder(eventName).append(" app=").append(configuration.appId)
                    .append(" common=").append(commonProperty);
            Map dynamic = provider == null ? null : provider.getDynamicProperty(eventName);
            if (dynamic != null) {
                line.append(" dynamic=").append(dynamic);
            }
            Log.i("OneTrack", line.append(" properties=").append(properties).toString());
        } catch (RuntimeException e) {
            Log.w("OneTrack", "track failed: " + eventName, e);
        }
    }
}
