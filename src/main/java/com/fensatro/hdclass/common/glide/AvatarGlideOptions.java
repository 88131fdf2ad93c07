package com.fensatro.hdclass.common.glide;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.util.DensityUtils;

public class AvatarGlideOptions {

    // Rounded-corner avatar options; defaultValue is used for both fallback images
    @SuppressLint("CheckResult")
    public static void apply(com.bumptech.glide.g.f_2 options, Context context, int defaultValue) {
        int radiusPx = DensityUtils.dimenToPx(context, R.dimen.radius_avatar);
        b.a.a.a.b_2 transformation = new b.a.a.a.b_2(radiusPx, 0);
        options.i()
                .h()
                .a(com.bumptech.glide.c.b_2.PREFER_RGB_565)
                .a(true)
                .a(com.bumptech.glide.g.f_2.a(transformation))
                .a(defaultValue)
                .b(defaultValue);
    }

}
