/*
 * Tests the game web page's WebViewClient and chrome client as set up by SdkWebView, with one
 * recording callback that adds each event to "calls". It covers how link schemes are routed, how
 * page messages are fetched and passed on, how app messages are sent to the page as base64
 * JavaScript, and when the bridge script is injected. It also covers the handling of certificate
 * errors. The "sdk.staging" system property is set for every test and cleared afterwards, since it
 * changes which pages get the bridge.
 */
package sdk.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    private Activity activity;
    private SdkWebView page;
    private WebView webView;
    private GameWebViewClient client;
    private final List<String> calls = new ArrayList<>();

    /** Records every callback it gets. */
    private final WebViewCallback callback = new WebViewCallback() {
        public void onLaunchExternal() { calls.add("launch"); }
        public void onPageFinished(WebView v, String url) { calls.add("finished " + url); }
        public void onPageStarted(WebView v, String url, Bitmap icon) { calls.add("started " + url); }
        public void onProgressChanged(WebView v, int progress) { calls.add("progress " + progress); }
        public void onTitleReceived(WebView v, String title) { calls.add("title " + title); }
        // Returns true while onJsAlert returns false, so chromeEventsReachTheCallback can show
        // that each return value is passed through unchanged.
        public boolean onJsConfirm(WebView v, String url, String message, JsResult result) { calls.add("confirm " + message); return true; }
        public boolean onJsAlert(WebView v, String url, String message, JsResult result) { calls.add("alert " + message); return false; }
        public void onResultReceived(String result) { calls.add("result " + result); }
        public void onUnknownScheme() { calls.add("unknown"); }
        public void onPaymentRequested(WebView v, String url) { calls.add("payment"); }
        public void onReceivedIcon(WebView v, Bitmap icon) { calls.add("icon"); }
        public void onJsMessage(String message) { calls.add("message " + message); }
    };

    /**
     * Builds a new page of the given type and replaces page, webView and client. Tests that call
     * it again partway through use a different type.
     */
    private void page(String pageType) {
        page = new SdkWebView(activity);
        page.setup(callback, null, pageType, null);
        webView = page.getWebView();
        client = (GameWebViewClient) shadowOf(webView).getWebViewClient();
    }

    @Before
    public void setUp() {
        // System properties are JVM-wide and one test sets this to "true", so every test starts at
        // "false" and tearDown clears it.
        System.setProperty("sdk.staging", "false");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page("test");
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.staging");
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageMessagesAreFetchedAndHandedOnInOrder() throws Exception {
        // The dispatch link does not read messages itself; it makes the page run
        // JsBridge._fetchQueue().
        assertTrue(client.shouldOverrideUrlLoading(webView, "migamecenter://dispatch_message/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:JsBridge._fetchQueue()", lastLoaded());
        String queue = URLEncoder.encode("[\"a\",\"b\"]", "UTF-8");
        // The queue comes back URL-encoded after "SCENE_FETCHQUEUE&"; each element of the JSON
        // array is passed on by onJsMessage, in array order.
        assertTrue(client.shouldOverrideUrlLoading(webView, "migamecenter://private/setresult/SCENE_FETCHQUEUE&" + queue));
        // A payload that is not JSON adds no callback, which the exact two-item list below
        // confirms.
        client.shouldOverrideUrlLoading(webView, "migamecenter://private/setresult/SCENE_FETCHQUEUE&not-json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("message a", "message b"), calls);
        // An unknown scene still counts as handled but produces no callback.
        assertTrue(client.shouldOverrideUrlLoading(webView, "migamecenter://private/setresult/OTHER"));
        assertEquals(2, calls.size());
    }

    @Test
    public void linksAreRoutedByScheme() {
        // On a "test" page a pay link is not a payment request; it is started as an activity with
        // the link as data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "migamecenter://pay?action=mibi"));
        assertFalse(calls.contains("payment"));
        assertEquals(Uri.parse("migamecenter://pay?action=mibi"), nextStarted().getData());
        page("payment");
        client.shouldOverrideUrlLoading(webView, "migamecenter://pay?action=mibi");
        assertEquals(List.of("payment"), calls);

        // Registering a resolvable activity for this VIEW intent makes the client launch it
        // externally and report onLaunchExternal.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("migamecenter://detail?id=1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "game.center";
        info.activityInfo.name = "Detail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("game.center", "Detail"));
        client.shouldOverrideUrlLoading(webView, "migamecenter://detail?id=1");
        assertTrue(calls.contains("launch"));
        assertEquals(Uri.parse("migamecenter://detail?id=1"), nextStarted().getData());

        // A mibicenter link is only consumed; an https link loads in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mibicenter://x"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://a.example/next"));
        assertEquals("https://a.example/next", lastLoaded());
        // fullScreenWebUrl is URL-decoded and opened in a new activity; a "result" parameter goes
        // to onResultReceived instead.
        client.shouldOverrideUrlLoading(webView, "migamesdk://x?fullScreenWebUrl=https%3A%2F%2Fb.example");
        assertEquals("https://b.example", nextStarted().getDataString());
        client.shouldOverrideUrlLoading(webView, "migamesdk://x?result=ok");
        assertTrue(calls.contains("result ok"));
        // An unknown scheme is reported and also handed to the system as an intent.
        client.shouldOverrideUrlLoading(webView, "weird://x");
        assertTrue(calls.contains("unknown"));
        assertEquals("weird://x", nextStarted().getDataString());
    }

    private static String decodedMessage(String javascript) {
        // Takes the text between "('" and "')" in the JavaScript call and decodes it. For example,
        // "f('YQ==')" decodes to "a".
        String base64 = javascript.substring(javascript.indexOf("('") + 2, javascript.indexOf("')"));
        return new String(Base64.getDecoder().decode(base64));
    }

    @Test
    public void appMessagesReachThePageAsBase64() throws Exception {
        // About 150 characters, long enough that a line-wrapping base64 encoder would add breaks,
        // which the next asserts rule out.
        String json = "{\"text\":\"" + "long message ".repeat(10) + "\"}";
        WebUrlUtils.loadJsMessage(webView, json);
        assertTrue(lastLoaded().startsWith("javascript:JsBridge._handleMessageFromClient('"));
        // The basic Base64 decoder rejects line breaks, so this check and the decode below both
        // need the encoded text on one line.
        assertFalse(lastLoaded().contains("\n"));
        assertEquals(json, decodedMessage(lastLoaded()));
        client.notifyEvent(webView, "resume");
        JSONObject event = new JSONObject(decodedMessage(lastLoaded()));
        // Events go out as JSON whose "__event_id" is the event name with a "sys:" prefix.
        assertEquals("sys:resume", event.getString("__event_id"));
        // A null WebView must be ignored without an exception; there is nothing else to assert.
        WebUrlUtils.loadJsMessage(null, json);
    }

    @Test
    public void bridgeIsInjectedOnlyIntoTrustedPages() throws Exception {
        client.onPageStarted(webView, "https://m.vendor.example/p?infoid=9", null);
        client.onPageFinished(webView, "https://m.vendor.example/p?infoid=9");
        assertEquals(List.of("started https://m.vendor.example/p?infoid=9", "finished https://m.vendor.example/p?infoid=9"), calls);
        // onPageStarted stores the "infoid" query value in the static GameWebViewClient.infoId, so
        // it stays set across instances.
        assertEquals("9", GameWebViewClient.infoId);
        // On a trusted page, finishing the load injects the bridge script by its marker URL
        // together with the SDK version JSON.
        assertTrue(lastLoaded().contains("**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js"));
        assertTrue(lastLoaded().contains("{\"version\":\"SDK-103\"}"));
        for (String url : new String[]{"https://support.vendor.example/page/index/v2?tag=cn&token=SUPPORT_TOKEN&encry=none", "https://evil.example/"}) {
            // Loading about:blank first means an unchanged last URL proves nothing was injected.
            webView.loadUrl("about:blank");
            client.onPageFinished(webView, url);
            assertEquals("about:blank", lastLoaded());
        }
        // In staging mode even a trusted host gets no bridge.
        System.setProperty("sdk.staging", "true");
        client.onPageFinished(webView, "https://m.vendor.example/p");
        assertEquals("about:blank", lastLoaded());

        // The marker URL is answered from the app's asset as JavaScript, and the body contains
        // _fetchQueue. Any other URL gets null, so the WebView loads it normally.
        WebResourceResponse script = client.shouldInterceptRequest(webView, "**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js");
        assertEquals("application/javascript", script.getMimeType());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = script.getData()) {
            in.transferTo(bytes);
        }
        assertTrue(bytes.toString("UTF-8").contains("_fetchQueue"));
        assertNull(client.shouldInterceptRequest(webView, "https://m.vendor.example/a.js"));
    }

    @Test
    public void trustedHostsAreTheVendorsOwn() {
        assertTrue(WebUrlUtils.isTrustedUrl("https://x.vendor.example/a"));
        assertTrue(WebUrlUtils.isTrustedUrl("https://vendor.example/a"));
        // The match is on a domain boundary: the vendor domain and its subdomains pass, but a host
        // that only ends in the same letters does not, and an empty URL fails.
        assertFalse(WebUrlUtils.isTrustedUrl("https://evilvendor.example/a"));
        assertFalse(WebUrlUtils.isTrustedUrl(""));
    }

    @Test
    public void certificateErrorCancelsTheLoadAndShowsIt() {
        List<String> answers = new ArrayList<>();
        // The error argument is null, so this covers the path that needs no error details. The
        // handler must get cancel and never proceed.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        }, null);
        assertEquals(List.of("cancel"), answers);
        // The failure is also logged under the "SdkWebView" tag.
        assertTrue(ShadowLog.getLogsForTag("SdkWebView").stream().anyMatch(l -> l.msg.equals("page failed to load")));
    }

    @Test
    public void chromeEventsReachTheCallback() {
        // The chrome client is the one SdkWebView installed; each event below must reach the
        // callback in the order sent.
        ChromeClientDelegate chrome = (ChromeClientDelegate) shadowOf(webView).getWebChromeClient();
        assertTrue(chrome.onJsConfirm(webView, "u", "sure?", null));
        assertFalse(chrome.onJsAlert(webView, "u", "hey", null));
        chrome.onProgressChanged(webView, 40);
        chrome.onReceivedTitle(webView, "T");
        chrome.onReceivedIcon(webView, null);
        assertEquals(List.of("confirm sure?", "alert hey", "progress 40", "title T", "icon"), calls);
    }
}
