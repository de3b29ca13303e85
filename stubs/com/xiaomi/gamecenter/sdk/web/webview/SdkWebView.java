package com.xiaomi.gamecenter.sdk.web.webview;

import android.content.Context;
import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.model2.AppInfo2;
import sdk.webclient.ChromeClientDelegate;
import sdk.webclient.GameWebViewClient;
import sdk.webclient.WebSession;
import sdk.webclient.WebViewCallback;

/** Replacement for the game-center SDK's page view: a WebView with a thin progress bar, joined to the SDK's page clients by setup(). */
public class SdkWebView extends FrameLayout {
    private final WebView webView;
    private final MiProgressView progress;

    public SdkWebView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new MiProgressView(context);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
    }

    public void setup(WebViewCallback callback, WebSession session, String pageType, AppInfo2 appInfo) {
        webView.getSettings().setJavaScriptEnabled(true);
        GameWebViewClient client = new GameWebViewClient(getContext(), callback, session, this, appInfo);
        client.setPageType(pageType);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new ChromeClientDelegate(callback));
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public WebView getWebView() {
        return webView;
    }

    public MiProgressView getMiprogress() {
        return progress;
    }

    public void setCorner(final float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void onPageLoadStarted(String url) {
        Log.d("SdkWebView", "page started " + url);
    }

    public void updateLoadingState() {
        Log.d("SdkWebView", "loading state changed");
    }

    public void onLoadError() {
        Log.d("SdkWebView", "page failed to load");
    }
}
