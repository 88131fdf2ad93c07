package com.bumptech.glide.c;

import com.bumptech.glide.load.Transformation;

/** Stands in for Glide's {@link Transformation} under its obfuscated name. */
public interface m<T> extends Transformation<T> {
}
