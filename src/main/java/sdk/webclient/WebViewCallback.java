package sdk.webclient;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface WebViewCallback {
    void onLaunchExternal();

    void onPageFinished(WebView paramWebView, String paramString);

    void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap);

    void onProgressChanged(WebView paramWebView, int paramInt);

    void onTitleReceived(WebView paramWebView, String paramString);

    boolean onJsConfirm(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult);

    boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult);

    void onResultReceived(String paramString);

    void onUnknownScheme();

    void onPaymentRequested(WebView paramWebView, String paramString);

    void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap);
}
