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
    protected static String infoId;
    private boolean loading;
    private String clearHistoryUrl;
    private String pageType;
    private boolean firstPage = true;
    private Stack urlStack = new Stack();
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

    public static boolean isDispatchMessage(String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramString }, null, null, true, 2157, new Class[] { String.class }, Boolean.TYPE);
        if (localInvokeResult.handled)
            return ((Boolean) localInvokeResult.result).booleanValue();
        return "migamecenter://dispatch_message/".equalsIgnoreCase(paramString);
    }

    public static void injectScript(WebView paramWebView, String paramString, int paramInt) {
        if (PatchHook.invokeHook(new Object[]{paramWebView, paramString, new Integer(paramInt)}, null, null, true, 2156, new Class[]{WebView.class, String.class, Integer.TYPE}, Void.TYPE).handled)
            return;
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("var newscript = document.createElement(\"script\");");
        localStringBuilder.append("newscript.src=\"");
        localStringBuilder.append(paramString);
        localStringBuilder.append("\";");
        if (paramInt == 0) {
            localStringBuilder.append("newscript.onload=function(){window.JsBridge._init(");
            JSONObject localJSONObject = new JSONObject();
            try {
                localJSONObject.put("version", "SDK-103");
                localStringBuilder.append(localJSONObject.toString());
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
            localStringBuilder.append(");};");
        }
        localStringBuilder.append("document.body.appendChild(newscript);");
        try {
            paramWebView.loadUrl("javascript:" + localStringBuilder.toString());
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public String popUrl() {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2154, new Class[0], String.class);
        if (localInvokeResult.handled)
            return ((String) localInvokeResult.result);
        if (!stackEnabled)
            return null;
        if (urlStack.isEmpty())
            return null;
        if (!suppressPopLog)
            Logger.logWithTag("stack", "pop : " + (String)this.urlStack.pop());
        if (this.urlStack.isEmpty())
            return null;
        return (String)this.urlStack.peek();
    }

    public void notifyEvent(WebView paramWebView, String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramString }, this, null, false, 2174, new Class[] { WebView.class, String.class }, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        if (paramWebView == null) {
            return;
        }
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("__msg_type", "event");
            localJSONObject.put("__event_id", "sys:" + paramString);
        } catch (Exception localException) {
        }
        WebUrlUtils.loadJsMessage(this.webView.getWebView(), localJSONObject.toString());
    }

    public void onPageFinished(WebView paramWebView, String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[]{paramWebView, paramString}, this, null, false, 2148, new Class[]{WebView.class, String.class}, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        this.callback.onPageFinished(paramWebView, paramString);
        this.loading = false;
        if (TextUtils.equals(paramString, this.clearHistoryUrl)) {
            paramWebView.clearHistory();
            this.clearHistoryUrl = null;
        }
        this.webView.updateLoadingState();
        super.onPageFinished(paramWebView, paramString);
        Logger.logWithTag("GameCenterWebViewClient", "loading url=" + paramString);
        try {
            infoId = Uri.parse(paramString).getQueryParameter("infoid");
            Logger.logWithTag("GameCenterWebViewClient", "infoId = " + infoId);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        if ((!LogConfig.isDebug()) && (!TextUtils.isEmpty(paramString))) {
            try {
                paramString = URLDecoder.decode(paramString, "UTF-8");
                if (WebUrlUtils.isTrustedUrl(paramString)) {
                    if (!WebUrlUtils.isAllowedUrl(paramString)) {
                        Logger.logWithTag("GameCenterWebViewClient", "无须注入 Jsbridget");
                        return;
                    }
                    Logger.logWithTag("GameCenterWebViewClient", "注入JS:file:///android_asset/js/jsBridge-mix.js");
                    injectScript(paramWebView, "**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js", 0);
                    return;
                }
            } catch (Exception localException) {
                Log.w("", "", localException);
            }
        }
    }

    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramString, paramBitmap }, this, null, false, 2149, new Class[] { WebView.class, String.class, Bitmap.class }, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        this.callback.onPageStarted(paramWebView, paramString, paramBitmap);
        this.loading = true;
        this.webView.onPageLoadStarted(paramString);
        this.webView.updateLoadingState();
        super.onPageStarted(paramWebView, paramString, paramBitmap);
    }

    public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, new Integer(paramInt), paramString1, paramString2 }, this, null, false, 2150, new Class[] { WebView.class, Integer.TYPE, String.class, String.class }, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        this.webView.onLoadError();
    }

    public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
        super.onReceivedSslError(paramWebView, paramSslErrorHandler, paramSslError);
        this.webView.onLoadError();
    }

    public WebResourceResponse shouldInterceptRequest(WebView paramWebView, String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[] { paramWebView, paramString }, this, null, false, 2151, new Class[] { WebView.class, String.class }, WebResourceResponse.class);
        if (localInvokeResult.handled)
            return ((WebResourceResponse)localInvokeResult.result);
        WebResourceResponse localWebResourceResponse = super.shouldInterceptRequest(paramWebView, paramString);
        if (paramString != null) {
            if (paramString.contains("**WXAILXAIMOMIinjection**")) {
                if (paramString.contains("**WXAILXAIMOMIinjection**file:///android_asset/")) {
                    int i = paramString.indexOf("**WXAILXAIMOMIinjection**file:///android_asset/");
                    // skip the injection marker and the asset prefix
                    paramString = paramString.substring(i + 47, paramString.length());
                    Logger.debugWithTag("BaseWebViewClient", "assetPath=" + paramString);
                    try {
                        localWebResourceResponse = new WebResourceResponse("application/javascript", "UTF8", paramWebView.getContext().getAssets().open(paramString));
                    } catch (Exception localException) {
                        Log.w("", "", localException);
                    }
                }
            }
        }
        return localWebResourceResponse;
    }

    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[]{paramWebView, paramString}, this, null, false, 2152, new Class[]{WebView.class, String.class}, Boolean.TYPE);
        if (localInvokeResult.handled)
            return ((Boolean) localInvokeResult.result).booleanValue();
        UiUtils.SchemeType localSchemeType = UiUtils.getSchemeType(paramString);

        if (isDispatchMessage(paramString)) {
            Message localMessage = this.messageHandler.obtainMessage(256, paramWebView);
            this.messageHandler.sendMessage(localMessage);
            return true;
        }
        if (paramString.startsWith("migamecenter://private/setresult/SCENE_FETCHQUEUE&")) {
            int i = paramString.indexOf("migamecenter://private/setresult/SCENE_FETCHQUEUE&");
            i += 50;
            Message localMessage = this.messageHandler.obtainMessage(257, paramWebView);
            localMessage.getData().putString("url", paramString.substring(i));
            this.messageHandler.sendMessage(localMessage);
            return true;
        }

        if (paramString.startsWith("migamecenter://private/setresult/")) {
            return true;
        }
        if (localSchemeType == UiUtils.SchemeType.GAMECENTER) {
            String str = Uri.parse(paramString).getQueryParameter("action");
            if ((!TextUtils.isEmpty(str)) && (str.equals("mibi")) && (!TextUtils.isEmpty(this.pageType)) && (this.pageType.equals("payment"))) {
                this.callback.onPaymentRequested(paramWebView, paramString);
                return true;
            }

            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(paramString));
            localIntent.addFlags(268435456);
            if (localIntent.resolveActivity(this.context.getPackageManager()) != null) {
                this.callback.onLaunchExternal();
                paramWebView.getContext().startActivity(localIntent);
                return true;
            }
            UrlLauncher.open(paramWebView.getContext(), paramString, "游戏中心");
            return true;
        }

        if (localSchemeType == UiUtils.SchemeType.MIBICENTER) {
            return true;
        }
        if (localSchemeType == UiUtils.SchemeType.HTTP) {
            paramWebView.loadUrl(paramString);
            return true;
        }
        if (localSchemeType == UiUtils.SchemeType.MIGAMESDK) {
            Object localObject = Uri.parse(paramString);
            paramString = ((Uri)localObject).getQueryParameter("fullScreenWebUrl");
            if (!TextUtils.isEmpty(paramString)) {
                if (!TextUtils.isEmpty(paramString)) {
                    try {
                        paramString = URLDecoder.decode(paramString, "UTF-8");
                    } catch (Throwable localThrowable) {
                        Logger.debug("Full screen web url decode failed!!!");
                    }
                    UrlLauncher.open(paramWebView.getContext(), paramString, "此");
                }

                return true;

            }

            paramString = ((Uri)localObject).getQueryParameter("result");

            localObject = ((Uri)localObject).getQueryParameter("prizeUrl");
            try {
                if (!TextUtils.isEmpty((CharSequence) localObject)) {
                    localObject = URLDecoder.decode((String)localObject, "UTF-8");
                }
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                localUnsupportedEncodingException.printStackTrace();
            }
            TextUtils.isEmpty((CharSequence) localObject);
            this.callback.onResultReceived(paramString);
            return true;
        }
        try {
            UrlLauncher.open(paramWebView.getContext(), paramString, "");
            this.callback.onUnknownScheme();
            return true;
        } catch (Exception localException) {
            localException.printStackTrace();
            return false;
        }
    }

    public void setPageType(String paramString) {
        this.pageType = paramString;
    }

    public GameWebViewClient(Context paramContext, WebViewCallback paramWebViewCallback, WebSession paramWebSession, SdkWebView paramSdkWebView, AppInfo2 paramAppInfo) {
        this.context = paramContext;
        this.callback = paramWebViewCallback;
        this.webView = paramSdkWebView;
        this.bridgeHost = paramAppInfo;
        this.messageHandler = new JsMessageHandler(this);
    }
}
