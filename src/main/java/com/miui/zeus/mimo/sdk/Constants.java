/*
 * Holds the SDK's shared numeric settings; the class cannot be instantiated.
 */
package com.miui.zeus.mimo.sdk;

/**
 * SDK 常量.
 */
public final class Constants {
    /** 基础超时（毫秒），连接与读取超时为其三倍. */
    public static final int BASE_TIMEOUT = 10000;

    private Constants() {}
}
