package com.fensatro.hdclass.common.util;

import android.content.Context;

import okhttp3.OkHttpClient;

public class HttpInitializer {

    /**
     * Both overloads are empty; neither changes the context nor the builder.
     */
    public static void init(Context context) {
    }

    public static void init(OkHttpClient.Builder builder) {
    }
}
