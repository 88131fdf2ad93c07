package com.bumptech.glide.e;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.f_2;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Stands in for Glide's {@link AppGlideModule} under its obfuscated name. The real members call the
 * short ones, so a module that overrides a(Context, f_2) and c() is what Glide runs.
 */
public abstract class a_2 extends AppGlideModule {

    public void a(Context context, f_2 builder) {
    }

    public boolean c() {
        return super.isManifestParsingEnabled();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        a(context, new f_2(builder));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return c();
    }
}
