/*
 * Application subclass whose onCreate only runs the framework's default setup.
 */
package com.cocos.game;

import android.app.Application;

public class HcxxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
