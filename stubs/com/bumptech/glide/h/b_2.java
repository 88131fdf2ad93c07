package com.bumptech.glide.h;

import com.bumptech.glide.signature.ObjectKey;

import java.security.MessageDigest;

/**
 * Stands in for Glide's {@link ObjectKey} (a final class, so wrapped) under its obfuscated name.
 */
public final class b_2 implements com.bumptech.glide.c.h {
    private final ObjectKey key;

    public b_2(Object object) {
        key = new ObjectKey(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && key.equals(((b_2) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
