package com.bumptech.glide;

/**
 * Stands in for Glide's {@link GlideBuilder} (a final class, so wrapped) under its obfuscated name.
 */
public final class f_2 {
    private final GlideBuilder builder;

    public f_2(GlideBuilder builder) {
        this.builder = builder;
    }

    public f_2 a(com.bumptech.glide.g.f_2 defaultRequestOptions) {
        builder.setDefaultRequestOptions(defaultRequestOptions);
        return this;
    }
}
