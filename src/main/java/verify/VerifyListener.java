/*
 * Callback for the verify screen's host, told whether the screen finished or was cancelled.
 */
package verify;

/**
 * The outcome of the verify screen, handed to its host.
 */
public interface VerifyListener {
    void onVerifyFinish();

    void onVerifyCancel();
}
