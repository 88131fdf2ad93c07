/*
 * Fetches Glide's request manager for an activity, context or fragment and casts it to
 * GlideRequests, which throws ClassCastException unless Glide creates managers of that type.
 */
package com.fensatro.hdclass.common.glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.bumptech.glide.Glide;

public final class GlideApp {

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
