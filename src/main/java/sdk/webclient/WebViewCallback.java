/*
 * Receives page and navigation events from ChromeClientDelegate and GameWebViewClient.
 * Implementers must supply the abstract methods and override the default no-ops only for the
 * events they need.
 */
package sdk.webclient;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface WebViewCallback {
    default void onLaunchExternal() {
    }

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap bitmap);

    void onProgressChanged(WebView view, int progress);

    void onTitleReceived(WebView view, String title);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    /**
     * GameWebViewClient passes the raw result query parameter, which is null when the link had
     * none.
     */
    default void onResultReceived(String result) {
    }

    default void onUnknownScheme() {
    }

    default void onPaymentRequested(WebView view, String url) {
    }

    void onReceivedIcon(WebView view, Bitmap bitmap);

    default void onWebShow() {
    }

    default void onWebHide() {
    }

    default void onLoadResource(WebView view, String url) {
    }

    /** A message the page sent through its bridge. */
    default void onJsMessage(String message) {
    }
}
