package com.bumptech.glide.g;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

/**
 * Stands in for Glide's {@link RequestOptions} under its obfuscated name and short member names.
 * Each short member calls the real one through super, so a subclass that overrides the real name
 * and calls back into the short one does not loop.
 */
public class f_2 extends RequestOptions {

    public static f_2 a(com.bumptech.glide.c.m<Bitmap> transformation) {
        return (f_2) new f_2().transform(transformation);
    }

    public f_2 a() {
        return (f_2) super.clone();
    }

    public f_2 d() {
        return (f_2) super.dontAnimate();
    }

    public f_2 e() {
        return (f_2) super.dontTransform();
    }

    public f_2 f() {
        return (f_2) super.centerCrop();
    }

    public f_2 g() {
        return (f_2) super.centerInside();
    }

    public f_2 h() {
        return (f_2) super.fitCenter();
    }

    public f_2 i() {
        return (f_2) super.optionalCenterCrop();
    }

    public f_2 j() {
        return (f_2) super.optionalCenterInside();
    }

    public f_2 k() {
        return (f_2) super.optionalFitCenter();
    }

    public boolean l() {
        return isLocked();
    }

    public f_2 a(float sizeMultiplier) {
        return (f_2) super.sizeMultiplier(sizeMultiplier);
    }

    public f_2 a(int width, int height) {
        return (f_2) super.override(width, height);
    }

    public f_2 a(com.bumptech.glide.c.b_2 format) {
        return (f_2) super.format(DecodeFormat.valueOf(format.name()));
    }

    public f_2 a(com.bumptech.glide.c.d.a.k strategy) {
        return (f_2) super.downsample(strategy);
    }

    public <T> f_2 a(com.bumptech.glide.c.i<T> option, T value) {
        return (f_2) super.set(option.a, value);
    }

    public f_2 a(f_2 options) {
        return (f_2) super.apply(options);
    }

    public f_2 a(com.bumptech.glide.i_2 priority) {
        return (f_2) super.priority(Priority.valueOf(priority.name()));
    }

    public <T> f_2 a(Class<T> resourceClass, com.bumptech.glide.c.m<T> transformation) {
        return (f_2) super.transform(resourceClass, transformation);
    }

    public f_2 a(boolean skip) {
        return (f_2) super.skipMemoryCache(skip);
    }

    public f_2 a(int resourceId) {
        return (f_2) super.error(resourceId);
    }

    public f_2 b(com.bumptech.glide.c.b.h strategy) {
        return (f_2) super.diskCacheStrategy(strategy);
    }

    public f_2 b(com.bumptech.glide.c.h signature) {
        return (f_2) super.signature(signature);
    }

    public f_2 b(Class<?> resourceClass) {
        return (f_2) super.decode(resourceClass);
    }

    public f_2 b(int resourceId) {
        return (f_2) super.placeholder(resourceId);
    }

    public f_2 b(com.bumptech.glide.c.m<Bitmap> transformation) {
        return (f_2) super.transform(transformation);
    }

    public f_2 c(com.bumptech.glide.c.m<Bitmap> transformation) {
        return (f_2) super.optionalTransform(transformation);
    }
}
