/*
 * Receives PayOrder's request results: network errors, failure codes, server errors, order status
 * and payment URLs.
 */
package pay.order;

public interface PayCallback {
    void onNetworkError();

    void onFailure(int resultCode);

    void onServerError(int code, String msg, String payInfo);

    void onStatus(String status);

    void onPayInfo(String payment, String payUrl, String referer);
}
