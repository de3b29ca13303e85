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
    private static final String[] supportUrls = new String[] { "https://support.vendor.example/page/index/v2?tag=cn&token=SUPPORT_TOKEN&encry=none" };

    private static final String[] sensitiveTokens = { "mistsore" };

    public static void loadJsMessage(WebView paramWebView, String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[]{paramWebView, paramString}, null, null, true, 2190, new Class[]{WebView.class, String.class}, Void.TYPE);
        if (localInvokeResult.handled)
            return;
        if (paramWebView == null) {
            return;
        }
        try {
            Logger.verbose("load javascript string:" + paramString);
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("javascript:JsBridge._handleMessageFromClient('");
            localStringBuilder.append(EncodeUtils.encode(paramString.getBytes()));
            localStringBuilder.append("');");
            paramWebView.loadUrl(localStringBuilder.toString());
            Logger.debug("load javascript url:" + localStringBuilder.toString());
            if (LogConfig.isDebug()) {
                localStringBuilder.delete(0, localStringBuilder.length());
                localStringBuilder.append("javascript:JsBridge._handleMessageFromClient('");
                localStringBuilder.append(paramString);
                localStringBuilder.append("');");
                Logger.verbose("load javascript:" + localStringBuilder.toString());
            }
        } catch (NoClassDefFoundError | NoSuchFieldError | NoSuchMethodError | OutOfMemoryError | Exception localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    public static boolean isAllowedUrl(String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[]{paramString}, null, null, true, 2188, new Class[]{String.class}, Boolean.TYPE);
        if (localInvokeResult.handled)
            return ((Boolean)localInvokeResult.result).booleanValue();

        if (supportUrls.length > 0) {
            for (int i = 0; i < supportUrls.length; i++) {
                if (paramString.startsWith(supportUrls[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isTrustedUrl(String paramString) {
        InvokeResult localInvokeResult = PatchHook.invokeHook(new Object[]{paramString}, null, null, true, 2191, new Class[]{String.class}, Boolean.TYPE);
        if (localInvokeResult.handled)
            return ((Boolean)localInvokeResult.result).booleanValue();

        if (TextUtils.isEmpty(paramString)) {
            return false;
        }
        paramString = paramString.trim();
        if (TextUtils.isEmpty(paramString)) {
            return false;
        }
        if (LogConfig.isDebug())
            return true;
        try {
            String host = Uri.parse(paramString).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            Logger.debug("webkit host=" + host);
            return (host.endsWith(".vendor.example")) || (host.endsWith(".vendorhome.example")) || (host.endsWith(".vendorapps.example")) || (host.endsWith(".vendornet.example")) || (host.endsWith(".reader.example")) || (host.endsWith(".vendoros.example")) || (host.endsWith(".vendorpay.example")) || (host.endsWith(".readerbox.example")) || (TextUtils.equals(host, "vendor.example")) || (TextUtils.equals(host, "vendorhome.example"));

        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }
}
