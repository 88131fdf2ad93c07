package com.fensatro.hdclass.common;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public class BaseApplication extends Application {

    protected static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
