/*
 * Holds the static URL rules and the page-message sender used by GameWebViewClient: isTrustedUrl
 * and isAllowedUrl together decide bridge injection, and loadJsMessage passes a message to the
 * page's JsBridge. Each method lets PatchHook.invokeHook answer first.
 */
package sdk.webclient;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.EncodeUtils;

import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

public abstract class WebUrlUtils {
    private static final String[] lotteryUrls = new String[] { "http://m.500.com/info/kaijiang/ssc/" };
    /**
     * isAllowedUrl rejects any URL starting with one of these entries, so extra text after an
     * entry still matches.
     */
    private static final String[] supportUrls = new String[] { "https://support.vendor.example/page/index/v2?tag=cn&token=SUPPORT_TOKEN&encry=none" };

    private static final String[] sensitiveTokens = { "mistsore" };

    /**
     * Loads a javascript: URL calling JsBridge._handleMessageFromClient with the EncodeUtils
     * encoding of the message bytes inside single quotes. A null view returns silently; a null
     * message, or any Exception or listed Error, is printed and never reaches the caller.
     */
    public static void loadJsMessage(WebView view, String message) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{view, message}, null, null, true, 2190, new Class[]{WebView.class, String.class}, Void.TYPE);
        if (invokeResult.handled)
            return;
        if (view == null) {
            return;
        }
        try {
            Logger.verbose("load javascript string:" + message);
            StringBuilder script = new StringBuilder();
            script.append("javascript:JsBridge._handleMessageFromClient('");
            script.append(EncodeUtils.encode(message.getBytes()));
            script.append("');");
            view.loadUrl(script.toString());
            Logger.debug("load javascript url:" + script.toString());
            // Debug builds also log the call with the unencoded message; only the encoded form is
            // loaded.
            if (LogConfig.isDebug()) {
                script.delete(0, script.length());
                script.append("javascript:JsBridge._handleMessageFromClient('");
                script.append(message);
                script.append("');");
                Logger.verbose("load javascript:" + script.toString());
            }
        } catch (NoClassDefFoundError | NoSuchFieldError | NoSuchMethodError | OutOfMemoryError | Exception t) {
            t.printStackTrace();
        }
    }

    public static boolean isAllowedUrl(String url) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{url}, null, null, true, 2188, new Class[]{String.class}, Boolean.TYPE);
        if (invokeResult.handled)
            return ((Boolean)invokeResult.result).booleanValue();

        if (supportUrls.length > 0) {
            for (int i = 0; i < supportUrls.length; i++) {
                if (url.startsWith(supportUrls[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null, empty or whitespace-only URLs are rejected, and debug builds accept everything else.
     * Otherwise the parsed host must end with one of the dotted suffixes or equal one of the two
     * bare hosts; the leading dot stops a host that merely shares trailing letters from matching.
     * A URL with no host, such as javascript:, or one that fails to parse, returns false.
     */
    public static boolean isTrustedUrl(String url) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{url}, null, null, true, 2191, new Class[]{String.class}, Boolean.TYPE);
        if (invokeResult.handled)
            return ((Boolean)invokeResult.result).booleanValue();

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (LogConfig.isDebug())
            return true;
        try {
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            Logger.debug("webkit host=" + host);
            return (host.endsWith(".vendor.example")) || (host.endsWith(".vendorhome.example")) || (host.endsWith(".vendorapps.example")) || (host.endsWith(".vendornet.example")) || (host.endsWith(".reader.example")) || (host.endsWith(".vendoros.example")) || (host.endsWith(".vendorpay.example")) || (host.endsWith(".readerbox.example")) || (TextUtils.equals(host, "vendor.example")) || (TextUtils.equals(host, "vendorhome.example"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
