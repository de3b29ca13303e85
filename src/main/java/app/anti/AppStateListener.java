/*
 * Listener for a package moving between background and foreground.
 */
package app.anti;

/**
 * Told when a package goes to the background or comes to the foreground; either may be null.
 */
public interface AppStateListener {
    void onAppStateChanged(String backgroundPkg, String foregroundPkg);
}
