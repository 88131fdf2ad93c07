package com.fensatro.hdclass.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.d.h;
import com.bumptech.glide.d.m;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

import java.io.File;

/**
 * Every request from this manager is a GlideRequest because a(Class) is routed to as(). The typed
 * casts below need the base methods to build their requests through that override.
 */
public class GlideRequests extends l {
    public GlideRequests(com.bumptech.glide.e_2 glide, h lifecycle, m requestManagerTreeNode) {
        super(glide, lifecycle, requestManagerTreeNode);
    }

    @Override
    public k a(Class resourceClass) {
        return as(resourceClass);
    }

    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass);
    }

    @Override
    public k a(Object o) {
        return load(o);
    }

    public GlideRequest<Drawable> load(Object o) {
        return (GlideRequest<Drawable>) super.a(o);
    }

    public GlideRequest<Drawable> c(Object o) {
        return load(o);
    }

    @Override
    public k b(Object o) {
        return download(o);
    }

    public GlideRequest<File> download(Object o) {
        return (GlideRequest<File>) super.b(o);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.f();
    }

    @Override
    public k g() {
        return asDrawable();
    }

    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.g();
    }

    @Override
    public k h() {
        return asFile();
    }

    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.h();
    }

    // Wraps plain options so the stored options are always GlideRequestOptions
    @Override
    protected void a(com.bumptech.glide.g.f_2 requestOptions) {
        // Keeping the stored options a GlideRequestOptions lets GlideRequest.avatar and transform
        // take the cast path. Plain options are merged into a new object and are not stored
        // themselves.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

}
