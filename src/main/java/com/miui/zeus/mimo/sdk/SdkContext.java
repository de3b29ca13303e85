package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.UUID;

import mimo_1011.strings.codec.StringDecryptor;

/**
 * SDK 全局单例持有类.
 *
 * <p>通过静态变量持有 Context 和 Handler。
 * 由 {@link #getWorkHandler()} 获取异步工作线程 Handler，
 * 由 {@link #getMainHandler()} 获取主线程 Handler。
 *
 */
public final class SdkContext {
    private static Context appContext;
    private static Handler workHandler;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static String sessionId;

    private SdkContext() {}

    /**
     * 初始化全局 SdkContext.
     *
     * @param context 调用方 Context，内部转换为 Application Context
     */
    public static void init(@NonNull Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }

        new SafeSdkInitializer().init((Application) appContext);
    }

    /**
     * 获取工作线程 Handler.
     * 首次调用时惰性创建，线程名包含包名.
     *
     * @return 工作线程 Handler 实例
     */
    public static Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (SdkContext.class) {
                if (workHandler == null) {
                    HandlerThread thread = new HandlerThread(StringDecryptor.decrypt(new byte[]{}, "") + appContext.getPackageName());
                    if (!thread.isAlive()) {
                        thread.start();
                    }

                    workHandler = new Handler(thread.getLooper());
                }
            }
        }

        return workHandler;
    }

    /**
     * 获取应用 Application 级别的 Context.
     *
     * @return Application 级别 Context 实例
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取当前进程唯一会话 ID.
     *
     * @return 会话 ID 字符串或 null
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * 获取主线程 Handler，由 {@link #mainHandler} 静态初始化时创建.
     *
     * @return 主线程 Handler 实例
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }
}
