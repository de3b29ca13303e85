/*
 * Receives either the purchase information string or an error code with its message for a payment.
 */
package pay.result;

/**
 * The game's pay-result listener.
 */
public interface PayResultReporter {
    void reportResult(String purchaseInfo);

    void reportError(int code, String message);
}
