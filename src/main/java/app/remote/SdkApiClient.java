/*
 * Sends POST requests whose body is a parameter map joined into a sorted query string, and builds
 * a map of common device and client parameters. sendRequest calls onStart on the caller's thread,
 * encodes the body and makes the network call on a new thread, then posts the outcome to the main
 * thread. There it calls onSuccess or onError, followed by onFinish. Each method, including the
 * Runnable bodies, first offers its arguments to PatchHook.invokeHook and returns early when the
 * hook reports handled.
 */
package app.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.DeviceInfo;
import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.request.HttpResponse;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.RequestExecutor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class SdkApiClient {

    private static volatile SdkApiClient instance;
    /**
     * Static, and every constructor call overwrites it with the context exactly as passed.
     */
    private static Context appContext;

    /**
     * Bound to the main looper, so the callbacks posted through it run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SdkApiClient(Context ctx) {
        appContext = ctx;
    }

    public static void init(Context ctx) {
        if (PatchHook.invokeHook(new Object[]{ctx}, null, null, true, 742, new Class[]{Context.class},
                void.class).handled) {
            return;
        }
        // Only the first init constructs an instance, but the public constructor can still be
        // called directly.
        if (instance==null) {
            instance = new SdkApiClient(ctx);
        }
    }

    public static void sendRequest(final String url, final Map params, final RequestCallback callback) {
        if (PatchHook.invokeHook(new Object[]{url, params, callback}, null, null, true, 743,
                new Class[]{String.class, Map.class, RequestCallback.class}, void.class).handled) {
            return;
        }
        // Runs synchronously on the calling thread before the worker starts, so callback must be
        // non-null.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PatchHook.invokeHook(new Object[0], this, null, false, 746, new Class[0], void.class).handled) {
                    return;
                }
                byte[] data = null;
                try {
                    // The body is the sorted query as UTF-8 bytes; for example, {b=2, a=1} becomes
                    // a=1&b=2.
                    data = buildSortedQuery(params).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // A body that could not be built is still reported on the main thread, with
                // onError followed by onFinish, as for a completed request.
                if (data==null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PatchHook.invokeHook(new Object[0], this, null, false, 747, new Class[0],
                                    void.class).handled) {
                                return;
                            }
                            callback.onError("http 错误");
                            callback.onFinish();
                        }
                    });
                    return;
                }

                QHttpRequest request = QHttpRequest.create(url, QHttpRequest.RequestMethod.POST, data, null, false);
                // execute returns the response directly, so it blocks this worker thread; final
                // lets the posted Runnable capture it.
                final HttpResponse response = new RequestExecutor().execute(request, false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PatchHook.invokeHook(new Object[0], this, null, false, 748, new Class[0],
                                void.class).handled) {
                            return;
                        }
                        if (response != null) {
                            // Only status 200 counts as success, so any other code, including
                            // other 2xx codes, goes to onError; the body is decoded with the
                            // default charset.
                            if (response.getStatusCode() == 200) {
                                callback.onSuccess(new String(response.getBody()));
                            } else {
                                callback.onError("request error " + response.getStatusCode());
                            }
                        } else {
                            // A null response gives the message "request error null".
                            callback.onError("request error " + response);
                        }
                        // Runs after either outcome, so onFinish always follows exactly one of
                        // onSuccess or onError here.
                        callback.onFinish();
                    }
                });

            }
        }).start();

    }




    public static Map buildCommonParams(Context ctx) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{ctx}, null, null, true, 744,
                new Class[]{Context.class}, Map.class);
        if (hookResult.handled) {
            return (Map) hookResult.result;
        }
        // Values are copied from DeviceInfo as they are; a null value stays in the map, and
        // buildSortedQuery later leaves it out.
        Map<String, String> params_0 = new HashMap<String, String>();
        params_0.put("imei", DeviceInfo.imei);
        try {
            params_0.put("imsi", DeviceInfo.imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params_0.put("ua", DeviceInfo.userAgent);
        params_0.put("clientType", "android");
        params_0.put("carrierInfo", DeviceInfo.carrierInfo);
        String channelId = DeviceInfo.getChannelId(ctx);
        params_0.put("channelId", channelId);
        params_0.put("sdkVersion", "SDK_MI_SP_3.4.3");
        // nonceStr and timeStamp change on every call, so two maps built one after the other
        // always differ.
        params_0.put("nonceStr", UUID.randomUUID().toString());
        params_0.put("timeStamp", System.currentTimeMillis() + "");
        params_0.put("publishChannel", "mi");
        params_0.put("oaid", DeviceInfo.getOaid());
        // remoteIp is added only while debug logging is on.
        if (LogConfig.isDebugEnabled()) {
            params_0.put("remoteIp", "203.0.113.10");
        }
        return params_0;
    }

    public static String buildSortedQuery(Map params) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{params}, null, null, true, 745,
                new Class[]{Map.class}, String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        //对参数进行排序
        List<String> keys = new ArrayList(params.keySet());
        // Keys sort in natural String order, which is case-sensitive, so "Zeta" comes before
        // "alpha".
        Collections.sort(keys);
        String a = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Each value is cast to String, so a value of any other type throws
            // ClassCastException.
            String value = (String) params.get(key);
            // Null and empty values are skipped, so their keys are left out entirely.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The separator depends on the position in the list. A trailing '&' left when the
            // last keys are skipped as empty is dropped after the loop.
            if (i == keys.size()-1) {
                a = a + key + "=" + value;
            } else {
                a = a + key + "=" + value + "&";
            }
        }
        // For example, {a=1, b=""} gives "a=1&" after the loop and "a=1" after the trim; keys and
        // values are joined without URL encoding.
        if (a.endsWith("&")) {
            a = a.substring(0, a.length() - 1);
        }
        return a;
    }


}
