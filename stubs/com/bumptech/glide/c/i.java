package com.bumptech.glide.c;

import com.bumptech.glide.load.Option;

/** Stands in for Glide's {@link Option} (a final class, so wrapped) under its obfuscated name. */
public final class i<T> {
    public final Option<T> a;

    public i(Option<T> option) {
        a = option;
    }
}
