/*
 * Callback that receives a package name together with its new state and the matching play-time
 * information.
 */
package sdk.zenvario;

import com.xiaomi.gamecenter.sdk.anti.MiAntiState;

import app.zenvario.report.PlayTimeInfo;

/**
 * Told when a package's play-time state changes.
 */
public interface AntiStateListener {
    void onAntiStateChanged(String pkg, MiAntiState state, PlayTimeInfo info);
}
