package com.miui.zeus.mimo.sdk.server.http;

import com.miui.zeus.mimo.sdk.HttpHeader;

import java.util.ArrayList;
import java.util.List;

/** Replacement for the ad SDK's request value: URL, method, headers and params. */
public class HttpRequest {
    public enum Method { GET, POST }

    private final String url;
    private final String diagnosisId;
    private final boolean download;
    private final Method method = Method.GET;
    private final List<HttpHeader> headers = new ArrayList<>();
    private final List<HttpHeader> params = new ArrayList<>();

    private HttpRequest(String url, String diagnosisId, boolean download) {
        this.url = url;
        this.diagnosisId = diagnosisId;
        this.download = download;
    }

    public static HttpRequest create(String url, String upId, boolean isDownload) {
        return new HttpRequest(url, upId, isDownload);
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownload() {
        return download;
    }

    public String getDiagnosisId() {
        return diagnosisId;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    public List<HttpHeader> getParams() {
        return params;
    }

    public Method getMethod() {
        return method;
    }
}
