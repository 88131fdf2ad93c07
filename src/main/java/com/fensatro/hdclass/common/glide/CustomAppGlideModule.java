package com.fensatro.hdclass.common.glide;

import android.content.Context;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class CustomAppGlideModule extends AppGlideModule {

    // Default options for every request, decoding with PREFER_RGB_565
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Same chain as AvatarGlideOptions.apply, but with centerCrop() instead of fitCenter() and
        // without rounding or fallback images.
        builder.setDefaultRequestOptions(new RequestOptions().optionalCenterCrop().centerCrop().format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
