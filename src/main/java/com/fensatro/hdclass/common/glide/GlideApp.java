package com.fensatro.hdclass.common.glide;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.j;

/**
 * Each method casts the manager Glide returns, so Glide must be configured to create
 * GlideRequests, or the cast throws.
 */
public final class GlideApp {

    public static GlideRequests with(j activity) {
        return (GlideRequests) com.bumptech.glide.e_2.a(activity);
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) com.bumptech.glide.e_2.b(context);
    }

    public static GlideRequests with(i fragment) {
        return (GlideRequests) com.bumptech.glide.e_2.a(fragment);
    }
}
