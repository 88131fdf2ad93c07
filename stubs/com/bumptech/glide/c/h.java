package com.bumptech.glide.c;

import com.bumptech.glide.load.Key;

/** Stands in for Glide's {@link Key} under its obfuscated name. */
public interface h extends Key {
}
