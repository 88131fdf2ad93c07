package com.fensatro.hdclass.common.glide;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    public GlideRequest<TranscodeType> avatar(Context context, int defaultValue) {
        // The result is stored back in requestOptions because applyAvatar can return a copy. Plain
        // options are first merged into a new GlideRequestOptions so the avatar method exists.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).applyAvatar(context, defaultValue);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).applyAvatar(context, defaultValue);
        }
        return this;
    }

    public GlideRequest<TranscodeType> defaultImage(Context context, int defaultValue) {
        return avatar(context, defaultValue);
    }

    public GlideRequest<TranscodeType> placeholder(Context context, int defaultValue) {
        return avatar(context, defaultValue);
    }

    public GlideRequest<TranscodeType> signature(Key signature) {
        // Same pattern as avatar: wrap plain options, then store the result in requestOptions.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).signature(signature);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).signature(signature);
        }
        return this;
    }

    /**
     * super.clone() must return a GlideRequest for this cast to hold.
     */
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> copy() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return copy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> load(Object o) {
        return (GlideRequest<TranscodeType>) super.load(o);
    }

}
