package sdk.webclient;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

public class ChromeClientDelegate extends WebChromeClient {
    private WebViewCallback callback;

    public ChromeClientDelegate(WebViewCallback paramWebViewCallback) {
        this.callback = paramWebViewCallback;
    }

    @Override
    public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramString1, paramString2, paramJsResult }, this, null, false, 2145, new Class[] { WebView.class, String.class, String.class, JsResult.class }, boolean.class);
        if (localInvokeResult.handled)
            return ((Boolean)localInvokeResult.result).booleanValue();
        return this.callback.onJsAlert(paramWebView, paramString1, paramString2, paramJsResult);
    }

    public boolean onJsConfirm(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramString1, paramString2, paramJsResult }, this, null, false, 2146, new Class[] { WebView.class, String.class, String.class, JsResult.class }, boolean.class);
        if (localInvokeResult.handled)
            return ((Boolean)localInvokeResult.result).booleanValue();
        return this.callback.onJsConfirm(paramWebView, paramString1, paramString2, paramJsResult);
    }

    public void onProgressChanged(WebView paramWebView, int paramInt) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, new Integer(paramInt) }, this, null, false, 2143, new Class[] { WebView.class, int.class }, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        this.callback.onProgressChanged(paramWebView, paramInt);
    }

    public void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramBitmap }, this, null, false, 2147, new Class[] { WebView.class, Bitmap.class }, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        this.callback.onReceivedIcon(paramWebView, paramBitmap);
    }

    public void onReceivedTitle(WebView paramWebView, String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramString }, this, null, false, 2144, new Class[] { WebView.class, String.class }, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        this.callback.onTitleReceived(paramWebView, paramString);
    }
}
