package com.bumptech.glide.c.d.a;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/** Stands in for Glide's {@link DownsampleStrategy} under its obfuscated name. */
public abstract class k extends DownsampleStrategy {
}
