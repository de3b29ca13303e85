/*
 * Runs one HTTP exchange per start on a background executor and reports the outcome to a Callback
 * on a separate scheduler. A subclass supplies the request through createRequest and turns the
 * body text into a result through parseBody; a null from parseBody marks the body invalid. The
 * future field is the shared state: execute sets it, cancel clears it, and each notify method
 * clears it just before calling the listener, so results that arrive after cancel are dropped.
 * Diagnosis messages keyed by getName are written on failures and cleared on success.
 */
package network;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.network.Error;
import com.xiaomi.ad.common.network.HttpRequest;
import com.xiaomi.ad.common.network.a_2;
import com.xiaomi.ad.common.util.MLog;

import java.util.concurrent.Future;

import app.common.Constants;
import app.common.ThreadPools;
import diagnosis.DiagnosisFacade;
import diagnosis.StepMessage;
import util.StreamUtils;

public abstract class BaseTask {
    private static final String TAG = "d";
    /**
     * Default used by the start overloads that take no timeout; it is passed unchanged to the
     * client call.
     */
    private static final int TIMEOUT = Constants.defaultTimeout * 10;
    public Context context;
    public Callback listener;
    private String query;
    private String extra;
    private Future future;
    public final String name;

    /**
     * Static bridge so the anonymous Runnable in execute can reach the private parseResponse.
     */
    public static ApiResult handleResponse(BaseTask baseTask, HttpResponse httpResponse) {
        return baseTask.parseResponse(httpResponse);
    }

    /**
     * A null or empty body gives NULL_RESPONSE, a body that parseBody turns into null gives
     * INVALID_RESPONSE, and anything else is wrapped as a success.
     */
    private ApiResult parseResponse(HttpResponse httpResponse) {
        String body = readBody(httpResponse);
        if (TextUtils.isEmpty(body)) {
            MLog.w(logTag(), "response null");
            return ApiResult.failure(Error.NULL_RESPONSE);
        }
        Object parsed = parseBody(body);
        if (parsed == null) {
            MLog.w(logTag(), "response invalid");
            return ApiResult.failure(Error.INVALID_RESPONSE);
        }
        return ApiResult.success(parsed);
    }

    /**
     * cancel(false) does not interrupt a request that is already running. Clearing the field makes
     * both notify methods drop its result and lets start run again.
     */
    public void cancel() {
        Future future = this.future;
        if (future != null) {
            future.cancel(false);
            this.future = null;
        }
    }

    public abstract HttpRequest createRequest();

    public abstract String getName();

    public boolean isRunning() {
        return this.future != null;
    }

    public abstract Object parseBody(String body);

    /**
     * For a subclass whose getName returns "Config", the tag is "Config@d".
     */
    public String logTag() {
        return getName() + "@" + TAG;
    }

    /**
     * A second start while a future is held is ignored silently. cancel clears the future, so a
     * cancelled task can be started again.
     */
    private void execute(final a_2 client, Context context, String query, String extra, final int timeout) {
        Future future = this.future;
        if (future != null) {
            return;
        }
        // The application context is stored rather than the given one, so the task does not keep
        // the caller's context alive.
        this.context = context.getApplicationContext();
        this.query = query;
        this.extra = extra;
        this.future = ThreadPools.backgroundExecutor.submit(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    HttpRequest request = BaseTask.this.createRequest();
                    // Added to every request after createRequest returns.
                    request.e("isbase64", "false");
                    MLog.i(BaseTask.this.logTag(), "httpRequest:" + request.toString());
                    // A null return is reported below as EXCEPTION, and a status other than 200 as
                    // INVALID_RESPONSE without reading the body.
                    HttpResponse response = client.b(request, timeout);
                    if (response != null) {
                        if (response.isSuccess()) {
                            ApiResult result = BaseTask.handleResponse(BaseTask.this, response);
                            if (result.isSuccess()) {
                                // Diagnosis messages for this task name are cleared only after a
                                // fully parsed success, before the listener hears of it.
                                DiagnosisFacade.clearConfigMessages(BaseTask.this.getName());
                                BaseTask.this.notifySuccess(result.getValue());
                                return;
                            } else {
                                BaseTask.this.notifyError(result.getError().value());
                                return;
                            }
                        }
                        MLog.e(BaseTask.this.logTag(), "HttpResponse: Error code: " + response.getStatusCode());
                        BaseTask.this.notifyError(Error.INVALID_RESPONSE.value());
                        return;
                    }
                    MLog.e(BaseTask.this.logTag(), "Get response failed: ");
                    BaseTask.this.notifyError(Error.EXCEPTION.value());
                } catch (Exception e) {
                    // Any exception from building the request, the call or parsing is recorded as
                    // a connect-time diagnosis step and reported as EXCEPTION.
                    DiagnosisFacade.writeConfigMessage(BaseTask.this.getName(), StepMessage.ofThrowable(DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT, e));
                    e.printStackTrace();
                    BaseTask.this.notifyError(Error.EXCEPTION.value());
                }
            }
        });
    }

    /**
     * Returns null for a null response or when no bytes could be read; only the second case writes
     * a diagnosis message.
     */
    private String readBody(HttpResponse httpResponse) {
        if (httpResponse != null) {
            byte[] bytes = StreamUtils.readBytes(httpResponse.getStream());
            if (bytes != null) {
                // The bytes are decoded with the platform default charset.
                String body = new String(bytes);
                MLog.i(logTag(), String.format("HttpResponse: %s", body));
                return body;
            }
            DiagnosisFacade.writeConfigMessage(getName(), StepMessage.ofStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        }
        return null;
    }

    public void setListener(Callback callback) {
        this.listener = callback;
    }

    public final void start(Context context, String query, String extra, int timeout) {
        execute(new a_2(), context, query, extra, timeout);
    }

    /**
     * Skips the call when the request, key or value is null, so subclasses can pass optional
     * values without their own checks.
     */
    public void addParam(HttpRequest httpRequest, String key, String value) {
        if (httpRequest == null || key == null || value == null) {
            return;
        }
        httpRequest.e(key, value);
    }

    /**
     * Runs on workingScheduler, not the background thread. The listener is called only if the
     * future is still held, not cancelled, and a listener is set. The future is cleared first, so
     * onError may start the task again.
     */
    public void notifyError(final int i) {
        ThreadPools.workingScheduler.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (BaseTask.this.future == null || BaseTask.this.future.isCancelled() || BaseTask.this.listener == null) {
                    return;
                }
                BaseTask.this.future = null;
                BaseTask.this.listener.onError(i);
            }
        });
    }

    /**
     * Same guard and ordering as notifyError, delivering the parsed value to onSuccess.
     */
    public void notifySuccess(final Object obj) {
        ThreadPools.workingScheduler.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (BaseTask.this.future == null || BaseTask.this.future.isCancelled() || BaseTask.this.listener == null) {
                    return;
                }
                BaseTask.this.future = null;
                BaseTask.this.listener.onSuccess(obj);
            }
        });
    }

    /**
     * All overloads funnel into the four-argument start, filling in null query and extra and
     * TIMEOUT where they are omitted. Each call passes a new a_2 instance.
     */
    public final void start(Context context, String query, String extra) {
        start(context, query, extra, TIMEOUT);
    }

    public final void start(Context context, int timeout) {
        start(context, null, null, timeout);
    }

    public final void start(Context context) {
        start(context, null, null, TIMEOUT);
    }

    public interface Callback {
        void onError(int i);

        void onSuccess(Object obj);
    }

    public BaseTask(String name) {
        this.name = name;
    }
}
