/*
 * An Application subclass that installs MultiDex as soon as the base context is attached and turns
 * Logger output on only for debuggable builds.
 */
package com.syvadex.mobile.qr;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.multidex.MultiDex;

import app.device.Logger;

public class TransApp extends Application {

    public void updateDebugFlag() {
        try {
            // Logging is enabled exactly when the FLAG_DEBUGGABLE bit is set in the application
            // flags.
            Logger.enabled = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
            Logger.enabled = false;
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateDebugFlag();
    }

}
