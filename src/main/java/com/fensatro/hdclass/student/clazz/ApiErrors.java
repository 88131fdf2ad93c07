package com.fensatro.hdclass.student.clazz;

import android.content.Context;
import android.os.Build;

import com.fensatro.hdclass.student.api.ApiErrorHandler;

/**
 * The classroom screens' name for ApiErrorHandler; handleError is its own.
 */
public class ApiErrors extends ApiErrorHandler {

    /**
     * The agent that Java's own HTTP connections send: the app's package and Android release.
     */
    public static void initUserAgent(Context context) {
        System.setProperty("http.agent", context.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")");
    }
}
