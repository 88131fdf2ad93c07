package com.fensatro.hdclass.common.glide;

import android.content.Context;

public class CustomAppGlideModule extends com.bumptech.glide.e.a_2 {

    // Default options for every request, decoding with PREFER_RGB_565
    @Override
    public void a(Context context, com.bumptech.glide.f_2 defaultRequestOptions) {
        // Same chain as AvatarGlideOptions.apply, but with f() instead of h() and without rounding
        // or fallback images.
        defaultRequestOptions.a(new com.bumptech.glide.g.f_2().i().f().a(com.bumptech.glide.c.b_2.PREFER_RGB_565).a(true));
    }

    @Override
    public boolean c() {
        return false;
    }
}
