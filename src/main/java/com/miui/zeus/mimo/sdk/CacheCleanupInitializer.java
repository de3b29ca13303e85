/*
 * At SDK startup, deletes a leftover entry in the parent of the app's files directory if it
 * exists, then clears the SDK cache path.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;

import java.io.File;

import mimo_1011.strings.codec.StringDecryptor;

/**
 * 缓存清理初始化实现类
 *
 */
public class CacheCleanupInitializer implements SdkInitializer {
  @Override
  public void init(Application application) {
    File oldFile =
        new File(application.getFilesDir().getParentFile(), StringDecryptor.decrypt(new byte[] {}, ""));
    if (oldFile.exists()) {
        FileUtils.delete(oldFile);
    }

    CacheCleaner.clean(Environment.getCachePath());
  }
}
