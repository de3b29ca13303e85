/*
 * Immutable name/value pair used both for request headers and for request parameters.
 */
package com.miui.zeus.mimo.sdk;

/**
 * 请求头或请求参数的名值对.
 */
public class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
