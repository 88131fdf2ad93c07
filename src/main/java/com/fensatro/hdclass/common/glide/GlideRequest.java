package com.fensatro.hdclass.common.glide;

import android.content.Context;

import com.bumptech.glide.c.h;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable {

    GlideRequest(com.bumptech.glide.e_2 glide, l requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public GlideRequest<TranscodeType> avatar(Context context, int defaultValue) {
        // The result is stored back in requestOptions because applyAvatar can return a copy. Plain
        // options are first merged into a new GlideRequestOptions so the avatar method exists.
        if (a() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) a()).applyAvatar(context, defaultValue);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).applyAvatar(context, defaultValue);
        }
        return this;
    }

    public GlideRequest<TranscodeType> a(Context context, int defaultValue) {
        return avatar(context, defaultValue);
    }

    public GlideRequest<TranscodeType> defaultImage(Context context, int defaultValue) {
        return avatar(context, defaultValue);
    }

    public GlideRequest<TranscodeType> placeholder(Context context, int defaultValue) {
        return avatar(context, defaultValue);
    }

    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.Key signature) {
        return transform(signature instanceof h ? (h) signature : new com.bumptech.glide.h.b_2(signature));
    }

    public GlideRequest<TranscodeType> transform(h transformation) {
        // Same pattern as avatar: wrap plain options, then store the result in requestOptions.
        if (a() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) a()).transform(transformation);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).transform(transformation);
        }
        return this;
    }

    @Override
    public k b() {
        return copy();
    }

    /**
     * super.b() must return a GlideRequest for this cast to hold.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> copy() {
        return (GlideRequest<TranscodeType>) super.b();
    }

    @Override
    public k a(com.bumptech.glide.g.f_2 o) {
        return applyOptions(o);
    }

    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> applyOptions(com.bumptech.glide.g.f_2 o) {
        return (GlideRequest<TranscodeType>) super.a(o);
    }

    @Override
    public k a(Object o) {
        return load(o);
    }

    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> load(Object o) {
        return (GlideRequest<TranscodeType>) super.a(o);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return copy();
    }

}
