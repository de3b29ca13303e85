/*
 * One start-up step that runs with the Application.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;

/**
 * SDK 初始化步骤.
 */
public interface SdkInitializer {
    void init(Application application);
}
