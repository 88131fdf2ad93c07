package com.fensatro.hdclass.common.util;

import android.content.Context;

import okhttp3.x;

public class HttpInitializer {

    /**
     * Both overloads are empty; neither changes the context nor the builder.
     */
    public static void init(Context context) {
    }

    public static void init(x.a_2 builder) {
    }
}
