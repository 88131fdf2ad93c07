/*
 * Extends Glide's RequestOptions so that every chained setter keeps returning GlideRequestOptions,
 * and adds applyAvatar, which runs AvatarGlideOptions.apply on an unlocked instance. GlideRequests
 * stores its options as this type, and GlideRequest calls applyAvatar and signature on them, so
 * the subtype must survive each call. Clone and copy form a pair: clone delegates to copy, and
 * only copy reaches the base clone.
 */
package com.fensatro.hdclass.common.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override calls the super method of the same name and casts the result, so chains keep this
 * type. The casts hold only while the base returns this object or a copy of it.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * This must call super.clone() and never clone() or copy() on this, or the two methods recurse
     * forever.
     */
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Narrows the return type so that clone() on this class needs no cast where it is called.
     */
    @Override
    public GlideRequestOptions clone() {
        return copy();
    }

    @Override
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * Like the placement methods around it, this adds only the cast, and all behaviour comes from
     * the base class.
     */
    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    // Locked options are copied before the avatar options are applied
    public GlideRequestOptions applyAvatar(Context context, int defaultValue) {
        // The recursion ends only if the copy reports isLocked() false. On the copy path the returned
        // object is not this, so callers must use the return value.
        if (isLocked()) {
            // Example: on locked options, isLocked() is true, so the copy takes the avatar
            // settings and is returned, while this object keeps its previous settings.
            GlideRequestOptions options = this.copy();
            return options.applyAvatar(context, defaultValue);
        } else {
            // AvatarGlideOptions.apply ignores the chain's return values, so it must act on this
            // unlocked object for the settings to stick.
            AvatarGlideOptions.apply(this, context, defaultValue);
            return this;
        }
    }

    /**
     * Scales the loaded size relative to the target; for example, 0.5 on a 200 by 100 pixel target
     * asks for 100 by 50.
     */
    @Override
    public final GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    /**
     * Sets a fixed width and height in pixels, used in place of the target's measured size.
     */
    @Override
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions format(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    /**
     * The type parameter ties value to the option's type, so a mismatched pair fails to compile.
     */
    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Merges the settings of options into this one; GlideRequests and GlideRequest call it on a
     * fresh instance to turn plain RequestOptions into this type.
     */
    @Override
    public final GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final <T> GlideRequestOptions transform(Class<T> resourceClass, Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * AvatarGlideOptions and CustomAppGlideModule both pass true here, so their loads skip the
     * memory cache.
     */
    @Override
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * This is the drawable resource shown when the load fails; applyAvatar passes its defaultValue
     * here and to placeholder.
     */
    @Override
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * Reached through GlideRequest.signature; the key becomes part of the cache key, so a new key
     * forces a fresh load.
     */
    @Override
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public final GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

}
