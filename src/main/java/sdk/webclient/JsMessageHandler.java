/*
 * Handles page-to-app messages in a two-step exchange. One message makes the WebView run the
 * page's queue fetch; the page's answer arrives as a second message whose URL-encoded JSON array
 * is decoded and delivered entry by entry.
 */
package sdk.webclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Page-to-app messages on the main thread: 256 asks the page for its message queue, 257 hands
 * each queued message, in order, to the client's callback.
 */
public class JsMessageHandler extends Handler {
    private final GameWebViewClient client;

    public JsMessageHandler(GameWebViewClient client) {
        // WebView calls must run on the thread the WebView lives on, normally the main thread, so
        // the handler uses the main looper whichever thread creates or posts to it.
        super(Looper.getMainLooper());
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        // For 256, msg.obj must be the WebView; any other what value is ignored.
        if (msg.what == 256) {
            ((WebView) msg.obj).loadUrl("javascript:JsBridge._fetchQueue()");
        } else if (msg.what == 257) {
            try {
                // The "url" extra holds a URL-encoded JSON array; for example
                // %5B%22a%22%2C%22b%22%5D decodes to ["a","b"] and gives two callbacks, "a" then
                // "b".
                JSONArray queue = new JSONArray(URLDecoder.decode(msg.getData().getString("url"), "UTF-8"));
                for (int i = 0; i < queue.length(); i++) {
                    client.callback.onJsMessage(queue.getString(i));
                }
            } catch (JSONException | UnsupportedEncodingException | RuntimeException e) {
                // A malformed array, a bad encoding, a missing extra or a throwing callback drops
                // the rest of the batch; entries already delivered are not repeated.
                Log.w("JsMessageHandler", "dropped page messages", e);
            }
        }
    }
}
