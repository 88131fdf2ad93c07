package com.fensatro.hdclass.common.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c.b.h;
import com.bumptech.glide.c.d.a.k;
import com.bumptech.glide.c.i;
import com.bumptech.glide.c.m;
import com.bumptech.glide.i_2;

/**
 * Each named method calls the short-named super method and casts the result. Each short-named
 * override forwards to the named one, so chains on the base type still reach these methods. The
 * casts hold only while the base returns this object or a copy of it.
 */
public final class GlideRequestOptions extends com.bumptech.glide.g.f_2 implements Cloneable {

    /**
     * This must call super.a() and never a() or copy() on this, or the two methods recurse
     * forever; the same holds for every pair below.
     */
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public com.bumptech.glide.g.f_2 a() {
        return copy();
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    public com.bumptech.glide.g.f_2 d() {
        return dontAnimate();
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    public com.bumptech.glide.g.f_2 e() {
        return dontTransform();
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public com.bumptech.glide.g.f_2 f() {
        return centerCrop();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    public com.bumptech.glide.g.f_2 g() {
        return centerInside();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public com.bumptech.glide.g.f_2 h() {
        return fitCenter();
    }

    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.i();
    }

    @Override
    public com.bumptech.glide.g.f_2 i() {
        return optionalCenterCrop();
    }

    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.j();
    }

    @Override
    public com.bumptech.glide.g.f_2 j() {
        return optionalCenterInside();
    }

    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.k();
    }

    @Override
    public com.bumptech.glide.g.f_2 k() {
        return optionalFitCenter();
    }

    // Locked options are copied before the avatar options are applied
    public GlideRequestOptions applyAvatar(Context context, int defaultValue) {
        // The recursion ends only if the copy reports l() false. On the copy path the returned
        // object is not this, so callers must use the return value.
        if (l()) {
            GlideRequestOptions options = this.copy();
            return options.applyAvatar(context, defaultValue);
        } else {
            AvatarGlideOptions.apply(this, context, defaultValue);
            return this;
        }
    }

    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(float value) {
        return sizeMultiplier(value);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(int width, int height) {
        return override(width, height);
    }

    public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.c.b_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(com.bumptech.glide.c.b_2 diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    public final GlideRequestOptions frame(k frameTimeMicros) {
        return (GlideRequestOptions) super.a(frameTimeMicros);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(k frameTimeMicros) {
        return frame(frameTimeMicros);
    }

    public final <T> GlideRequestOptions set(i<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    /**
     * Raw types reach set unchecked, so a value whose type does not match the option is passed on
     * as is.
     */
    @Override
    public com.bumptech.glide.g.f_2 a(i option, Object value) {
        return set(option, value);
    }

    /**
     * Used to merge plain base options into a new GlideRequestOptions, as GlideRequest and
     * GlideRequests do.
     */
    public final GlideRequestOptions applyOptions(com.bumptech.glide.request.RequestOptions frameTimeMicros) {
        return (GlideRequestOptions) super.apply(frameTimeMicros);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(com.bumptech.glide.g.f_2 options) {
        return applyOptions(options);
    }

    public final GlideRequestOptions signature(i_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(i_2 signature) {
        return signature(signature);
    }

    public final <T> GlideRequestOptions set(Class<T> frameTimeMicros, m<T> value) {
        return (GlideRequestOptions) super.a(frameTimeMicros, value);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(Class resourceClass, m transformation) {
        return set(resourceClass, transformation);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(boolean skip) {
        return skipMemoryCache(skip);
    }

    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @Override
    public com.bumptech.glide.g.f_2 a(int resourceId) {
        return error(resourceId);
    }

    /**
     * h here is the imported com.bumptech.glide.c.b.h; the overload below takes
     * com.bumptech.glide.c.h, so call sites choose by argument type.
     */
    public final GlideRequestOptions transform(h o) {
        return (GlideRequestOptions) super.b(o);
    }

    @Override
    public com.bumptech.glide.g.f_2 b(h o) {
        return transform(o);
    }

    public final GlideRequestOptions transform(com.bumptech.glide.c.h o) {
        return (GlideRequestOptions) super.b(o);
    }

    @Override
    public com.bumptech.glide.g.f_2 b(com.bumptech.glide.c.h o) {
        return transform(o);
    }

    public final GlideRequestOptions encodeFormat(Class<?> format) {
        return (GlideRequestOptions) super.b(format);
    }

    @Override
    public com.bumptech.glide.g.f_2 b(Class format) {
        return encodeFormat(format);
    }

    /**
     * Goes through copy(), so the result is always a GlideRequestOptions.
     */
    @Override
    public GlideRequestOptions clone() {
        return copy();
    }

    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @Override
    public com.bumptech.glide.g.f_2 b(int resourceId) {
        return placeholder(resourceId);
    }

    public final GlideRequestOptions centerCropTransform(m<Bitmap> transform) {
        return (GlideRequestOptions) super.b(transform);
    }

    @Override
    public com.bumptech.glide.g.f_2 b(m transform) {
        return centerCropTransform(transform);
    }

    public final GlideRequestOptions circleCropTransform(m<Bitmap> transform) {
        return (GlideRequestOptions) super.c(transform);
    }

    @Override
    public com.bumptech.glide.g.f_2 c(m transform) {
        return circleCropTransform(transform);
    }
}
