/*
 * Runs one HttpRequest and returns its HttpResponse.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

/**
 * 执行一次 HTTP 请求.
 */
public interface HttpCallable {
    HttpResponse execute(HttpRequest request);
}
