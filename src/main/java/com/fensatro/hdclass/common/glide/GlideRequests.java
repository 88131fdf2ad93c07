package com.fensatro.hdclass.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Every request from this manager is a GlideRequest because as() is overridden. The typed
 * casts below need the base methods to build their requests through that override.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode) {
        super(glide, lifecycle, requestManagerTreeNode);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass);
    }

    @Override
    public GlideRequest<Drawable> load(Object o) {
        return (GlideRequest<Drawable>) super.load(o);
    }

    @Override
    public GlideRequest<File> download(Object o) {
        return (GlideRequest<File>) super.download(o);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    // Wraps plain options so the stored options are always GlideRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Keeping the stored options a GlideRequestOptions lets GlideRequest.avatar and signature
        // take the cast path. Plain options are merged into a new object and are not stored
        // themselves.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

}
