package com.bumptech.glide.c.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Stands in for Glide's {@link DiskCacheStrategy} under its obfuscated name. */
public abstract class h extends DiskCacheStrategy {
}
