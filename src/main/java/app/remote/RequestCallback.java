/*
 * A request lifecycle callback where onStart and onFinish are optional no-ops.
 */
package app.remote;

public abstract class RequestCallback {

    public void onStart() {}

    public abstract void onSuccess(String result);

    public void onFinish() {}

    public abstract void onError(String msg);
}
