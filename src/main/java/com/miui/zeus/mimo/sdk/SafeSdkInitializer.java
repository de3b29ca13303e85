/*
 * Initializes the MSafe helper with the application; SdkContext.init runs this on every call.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;

import com.miui.zeus.safe.sdk.MSafeHelper;

/**
 * MSafe SDK 初始化实现类
 */
public class SafeSdkInitializer implements SdkInitializer {
  @Override
  public void init(Application application) {
    MSafeHelper.init(application);
  }
}
