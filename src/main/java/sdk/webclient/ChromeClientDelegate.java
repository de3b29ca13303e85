/*
 * Relays a WebView's JavaScript alert and confirm dialogs, load progress, favicon and title to a
 * WebViewCallback. Each method first offers the call to PatchHook.invokeHook with its arguments,
 * parameter types, return type and a fixed number. If the hook reports it handled the call, the
 * hook's result is returned and the callback is skipped.
 */
package sdk.webclient;

import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

public class ChromeClientDelegate extends WebChromeClient {
    /**
     * Every event the hook leaves dereferences this without a null check, so the constructor must
     * be given a non-null callback.
     */
    private WebViewCallback callback;

    public ChromeClientDelegate(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A true result tells WebView the client will confirm or cancel the JsResult itself rather
        // than show the default dialog.
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, url, message, result }, this, null, false, 2145, new Class[] { WebView.class, String.class, String.class, JsResult.class }, boolean.class);
        if (invokeResult.handled)
            return ((Boolean)invokeResult.result).booleanValue();
        return this.callback.onJsAlert(view, url, message, result);
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, url, message, result }, this, null, false, 2146, new Class[] { WebView.class, String.class, String.class, JsResult.class }, boolean.class);
        if (invokeResult.handled)
            return ((Boolean)invokeResult.result).booleanValue();
        return this.callback.onJsConfirm(view, url, message, result);
    }

    public void onProgressChanged(WebView view, int progress) {
        // The boxed Integer fills the Object array, while int.class in the type list keeps the
        // primitive signature for the hook.
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, new Integer(progress) }, this, null, false, 2143, new Class[] { WebView.class, int.class }, Void.TYPE);
        if (invokeResult.handled)
            return;
        this.callback.onProgressChanged(view, progress);
    }

    public void onReceivedIcon(WebView view, Bitmap bitmap) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, bitmap }, this, null, false, 2147, new Class[] { WebView.class, Bitmap.class }, Void.TYPE);
        if (invokeResult.handled)
            return;
        this.callback.onReceivedIcon(view, bitmap);
    }

    public void onReceivedTitle(WebView view, String title) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, title }, this, null, false, 2144, new Class[] { WebView.class, String.class }, Void.TYPE);
        if (invokeResult.handled)
            return;
        // The title is delivered to onTitleReceived, whose name differs from this override.
        this.callback.onTitleReceived(view, title);
    }
}
