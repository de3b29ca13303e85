/*
 * Drives page loading for one SdkWebView: it mirrors start, finish and error events into that view
 * and a WebViewCallback, injects a bridge script into permitted pages, serves the script from app
 * assets, and routes navigations by URL scheme. In onPageFinished a trusted, allowed page gets a
 * script element whose src is a marker URL; shouldInterceptRequest recognizes the marker and
 * answers from the assets, and the script's onload starts window.JsBridge. Bridge traffic coming
 * back as custom-scheme navigations goes to the JsMessageHandler, and messages to the page go
 * through WebUrlUtils.loadJsMessage. Most methods first let PatchHook.invokeHook take the call and
 * return its result if it reports the call handled.
 */
package sdk.webclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Stack;

import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

import launcher.UrlLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AppInfo2;

public class GameWebViewClient extends WebViewClient {
    /**
     * Static, so it is shared by every instance: each finished page overwrites it with its infoid
     * query parameter, or null when absent; it keeps its old value if parsing throws.
     */
    protected static String infoId;
    private boolean loading;
    /**
     * When a finished page's URL equals this, history is cleared and the field reset to null, so
     * the clear happens once.
     */
    private String clearHistoryUrl;
    /**
     * Only the value payment lets an action=mibi link reach onPaymentRequested.
     */
    private String pageType;
    private boolean firstPage = true;
    private Stack<String> urlStack = new Stack<>();
    private boolean suppressPopLog = false;
    private boolean stackEnabled = false;
    private int state = -2;
    private int count = 0;
    private HashMap extras = new HashMap();
    private Context context;
    WebViewCallback callback;
    private SdkWebView webView;
    private AppInfo2 bridgeHost;
    protected JsMessageHandler messageHandler;

    /**
     * Matches only the exact dispatch URL, ignoring case; any extra path or query makes it false.
     */
    public static boolean isDispatchMessage(String url) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { url }, null, null, true, 2157, new Class[] { String.class }, Boolean.TYPE);
        if (invokeResult.handled)
            return ((Boolean) invokeResult.result).booleanValue();
        return "migamecenter://dispatch_message/".equalsIgnoreCase(url);
    }

    /**
     * Adds a script element to document.body through a javascript: URL. For type 0 its onload
     * calls window.JsBridge._init with a JSON object holding the version, so the bridge starts
     * only after the file has loaded; other types just add the script. A failing loadUrl is
     * printed, not thrown.
     */
    public static void injectScript(WebView view, String scriptUrl, int type) {
        if (PatchHook.invokeHook(new Object[]{view, scriptUrl, new Integer(type)}, null, null, true, 2156, new Class[]{WebView.class, String.class, Integer.TYPE}, Void.TYPE).handled)
            return;
        StringBuilder script = new StringBuilder();
        script.append("var newscript = document.createElement(\"script\");");
        script.append("newscript.src=\"");
        script.append(scriptUrl);
        script.append("\";");
        if (type == 0) {
            script.append("newscript.onload=function(){window.JsBridge._init(");
            JSONObject json = new JSONObject();
            try {
                json.put("version", "SDK-103");
                script.append(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            script.append(");};");
        }
        script.append("document.body.appendChild(newscript);");
        try {
            view.loadUrl("javascript:" + script.toString());
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result means there is no earlier URL to return to: the stack is disabled, empty, or
     * empty after the pop.
     */
    public String popUrl() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2154, new Class[0], String.class);
        if (invokeResult.handled)
            return ((String) invokeResult.result);
        if (!stackEnabled)
            return null;
        if (urlStack.isEmpty())
            return null;
        if (!suppressPopLog)
            Logger.logWithTag("stack", "pop : " + this.urlStack.pop());
        if (this.urlStack.isEmpty())
            return null;
        return this.urlStack.peek();
    }

    /**
     * Sends an event message whose id gets the sys: prefix, so eventId resume becomes sys:resume;
     * it is delivered to the SdkWebView's WebView.
     */
    public void notifyEvent(WebView view, String eventId) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, eventId }, this, null, false, 2174, new Class[] { WebView.class, String.class }, Void.TYPE);
        if (invokeResult.handled)
            return;
        if (view == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("__msg_type", "event");
            json.put("__event_id", "sys:" + eventId);
        } catch (Exception e) {
        }
        WebUrlUtils.loadJsMessage(this.webView.getWebView(), json.toString());
    }

    public void onPageFinished(WebView view, String url) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{view, url}, this, null, false, 2148, new Class[]{WebView.class, String.class}, Void.TYPE);
        if (invokeResult.handled)
            return;
        this.callback.onPageFinished(view, url);
        this.loading = false;
        // TextUtils.equals is null-safe, so a null clearHistoryUrl matches only a null url.
        if (TextUtils.equals(url, this.clearHistoryUrl)) {
            view.clearHistory();
            this.clearHistoryUrl = null;
        }
        this.webView.updateLoadingState();
        super.onPageFinished(view, url);
        Logger.logWithTag("GameCenterWebViewClient", "loading url=" + url);
        try {
            // getQueryParameter throws on non-hierarchical URLs; catching it lets the injection
            // below still run.
            infoId = Uri.parse(url).getQueryParameter("infoid");
            Logger.logWithTag("GameCenterWebViewClient", "infoId = " + infoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Injection happens only in non-debug builds and for non-empty URLs, after
        // percent-decoding. A trusted URL that starts with a listed support page is skipped;
        // untrusted URLs and decode failures get no script.
        if ((!LogConfig.isDebug()) && (!TextUtils.isEmpty(url))) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
                if (WebUrlUtils.isTrustedUrl(url)) {
                    if (!WebUrlUtils.isAllowedUrl(url)) {
                        Logger.logWithTag("GameCenterWebViewClient", "无须注入 Jsbridget");
                        return;
                    }
                    Logger.logWithTag("GameCenterWebViewClient", "注入JS:file:///android_asset/js/jsBridge-mix.js");
                    // The marker prefix makes the browser's request for this src reach
                    // shouldInterceptRequest, which answers it from the assets.
                    injectScript(view, "**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js", 0);
                    return;
                }
            } catch (Exception e) {
                Log.w("", "", e);
            }
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, url, bitmap }, this, null, false, 2149, new Class[] { WebView.class, String.class, Bitmap.class }, Void.TYPE);
        if (invokeResult.handled)
            return;
        this.callback.onPageStarted(view, url, bitmap);
        this.loading = true;
        this.webView.onPageLoadStarted(url);
        this.webView.updateLoadingState();
        super.onPageStarted(view, url, bitmap);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, new Integer(errorCode), description, failingUrl }, this, null, false, 2150, new Class[] { WebView.class, Integer.TYPE, String.class, String.class }, Void.TYPE);
        if (invokeResult.handled)
            return;
        // Only the SdkWebView is told; the callback gets no error event.
        this.webView.onLoadError();
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super runs WebViewClient's default handling, which cancels the load, before the view is
        // marked as errored.
        super.onReceivedSslError(view, handler, error);
        this.webView.onLoadError();
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[] { view, url }, this, null, false, 2151, new Class[] { WebView.class, String.class }, WebResourceResponse.class);
        if (invokeResult.handled)
            return ((WebResourceResponse)invokeResult.result);
        // The default response is kept for URLs without the asset marker, and also when opening
        // the asset fails.
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        if (url != null) {
            if (url.contains("**WXAILXAIMOMIinjection**")) {
                if (url.contains("**WXAILXAIMOMIinjection**file:///android_asset/")) {
                    int i = url.indexOf("**WXAILXAIMOMIinjection**file:///android_asset/");
                    // skip the injection marker and the asset prefix
                    url = url.substring(i + 47, url.length());
                    Logger.debugWithTag("BaseWebViewClient", "assetPath=" + url);
                    try {
                        response = new WebResourceResponse("application/javascript", "UTF8", view.getContext().getAssets().open(url));
                    } catch (Exception e) {
                        Log.w("", "", e);
                    }
                }
            }
        }
        return response;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{view, url}, this, null, false, 2152, new Class[]{WebView.class, String.class}, Boolean.TYPE);
        if (invokeResult.handled)
            return ((Boolean) invokeResult.result).booleanValue();
        // Checks run in order and each branch returns; true means WebView must not load the URL
        // itself.
        UiUtils.SchemeType schemeType = UiUtils.getSchemeType(url);

        if (isDispatchMessage(url)) {
            Message message = this.messageHandler.obtainMessage(256, view);
            this.messageHandler.sendMessage(message);
            return true;
        }
        // The prefix is 50 characters and startsWith makes indexOf 0, so i is 50 and the text
        // after the ampersand goes into message 257 under url. This must precede the general
        // setresult test below, which also matches and would swallow it.
        if (url.startsWith("migamecenter://private/setresult/SCENE_FETCHQUEUE&")) {
            int i = url.indexOf("migamecenter://private/setresult/SCENE_FETCHQUEUE&");
            i += 50;
            Message message = this.messageHandler.obtainMessage(257, view);
            message.getData().putString("url", url.substring(i));
            this.messageHandler.sendMessage(message);
            return true;
        }

        if (url.startsWith("migamecenter://private/setresult/")) {
            return true;
        }
        // When action is mibi on a page typed payment, the link goes to onPaymentRequested.
        // Otherwise an activity able to view it is started, after onLaunchExternal is called, and
        // failing that UrlLauncher opens it.
        if (schemeType == UiUtils.SchemeType.GAMECENTER) {
            String action = Uri.parse(url).getQueryParameter("action");
            if ((!TextUtils.isEmpty(action)) && (action.equals("mibi")) && (!TextUtils.isEmpty(this.pageType)) && (this.pageType.equals("payment"))) {
                this.callback.onPaymentRequested(view, url);
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK lets startActivity succeed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                this.callback.onLaunchExternal();
                view.getContext().startActivity(intent);
                return true;
            }
            UrlLauncher.open(view.getContext(), url, "游戏中心");
            return true;
        }

        if (schemeType == UiUtils.SchemeType.MIBICENTER) {
            return true;
        }
        // Web links load in this same view; returning true stops WebView loading them a second
        // time.
        if (schemeType == UiUtils.SchemeType.HTTP) {
            view.loadUrl(url);
            return true;
        }
        // A non-empty fullScreenWebUrl is decoded, kept raw if decoding throws, and opened with
        // UrlLauncher; otherwise the result parameter, null when absent, goes to onResultReceived.
        if (schemeType == UiUtils.SchemeType.MIGAMESDK) {
            Uri uri = Uri.parse(url);
            url = uri.getQueryParameter("fullScreenWebUrl");
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (Throwable t) {
                        Logger.debug("Full screen web url decode failed!!!");
                    }
                    UrlLauncher.open(view.getContext(), url, "此");
                }

                return true;

            }

            url = uri.getQueryParameter("result");

            String prizeUrl = uri.getQueryParameter("prizeUrl");
            try {
                if (!TextUtils.isEmpty(prizeUrl)) {
                    prizeUrl = URLDecoder.decode(prizeUrl, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TextUtils.isEmpty(prizeUrl);
            this.callback.onResultReceived(url);
            return true;
        }
        // Other schemes go to UrlLauncher, then onUnknownScheme; if opening throws, false lets
        // WebView try the URL itself.
        try {
            UrlLauncher.open(view.getContext(), url, "");
            this.callback.onUnknownScheme();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * webView must be non-null, since page events call it unchecked; context serves the
     * PackageManager lookup in shouldOverrideUrlLoading.
     */
    public GameWebViewClient(Context context, WebViewCallback callback, WebSession session, SdkWebView webView, AppInfo2 appInfo) {
        this.context = context;
        this.callback = callback;
        this.webView = webView;
        this.bridgeHost = appInfo;
        this.messageHandler = new JsMessageHandler(this);
    }
}
