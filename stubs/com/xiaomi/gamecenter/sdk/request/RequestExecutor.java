package com.xiaomi.gamecenter.sdk.request;

/** Stand-in: the executor a_2 under its readable name. */
public class RequestExecutor extends a_2 {
    public RequestResult execute(QHttpRequest request, boolean flag) {
        return (RequestResult) a(request, flag);
    }
}
