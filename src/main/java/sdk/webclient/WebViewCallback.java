package sdk.webclient;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface WebViewCallback {
    default void onLaunchExternal() {
    }

    void onPageFinished(WebView paramWebView, String paramString);

    void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap);

    void onProgressChanged(WebView paramWebView, int paramInt);

    void onTitleReceived(WebView paramWebView, String paramString);

    boolean onJsConfirm(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult);

    boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult);

    default void onResultReceived(String paramString) {
    }

    default void onUnknownScheme() {
    }

    default void onPaymentRequested(WebView paramWebView, String paramString) {
    }

    void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap);

    default void onWebShow() {
    }

    default void onWebHide() {
    }

    default void onLoadResource(WebView paramWebView, String paramString) {
    }

    /** A message the page sent through its bridge. */
    default void onJsMessage(String message) {
    }
}
