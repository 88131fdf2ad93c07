package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Stands in for Glide's {@link Glide} under its obfuscated name: the with() entry points under
 * their short names, and a handle on the Glide instance that the project's request classes pass on.
 */
public class e_2 {
    final Glide glide;

    e_2(Glide glide) {
        this.glide = glide;
    }

    public static l a(FragmentActivity activity) {
        return (l) Glide.with(activity);
    }

    public static l b(Context context) {
        return (l) Glide.with(context);
    }

    public static l a(Fragment fragment) {
        return (l) Glide.with(fragment);
    }
}
