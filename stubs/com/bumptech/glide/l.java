package com.bumptech.glide;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Stands in for Glide's {@link RequestManager} under its obfuscated name and short member names.
 * Each short member hands on to the real one; the real setRequestOptions goes through a(options),
 * so a subclass that overrides the short name is still called.
 */
public class l extends RequestManager {
    protected final e_2 a;

    public l(e_2 glide, com.bumptech.glide.d.h lifecycle, com.bumptech.glide.d.m treeNode) {
        super(glide.glide, lifecycle, treeNode);
        a = glide;
    }

    @SuppressWarnings("unchecked")
    public <ResourceType> k<ResourceType> a(Class<ResourceType> resourceClass) {
        return (k<ResourceType>) as(resourceClass);
    }

    @SuppressWarnings("unchecked")
    public k a(Object model) {
        return (k) super.load(model);
    }

    @SuppressWarnings("unchecked")
    public k b(Object model) {
        return (k) super.download(model);
    }

    @SuppressWarnings("unchecked")
    public k f() {
        return (k) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    public k g() {
        return (k) super.asDrawable();
    }

    @SuppressWarnings("unchecked")
    public k h() {
        return (k) super.asFile();
    }

    public void a(Target<?> target) {
        super.clear(target);
    }

    protected void a(com.bumptech.glide.g.f_2 requestOptions) {
        super.setRequestOptions(requestOptions);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        a(toSet instanceof com.bumptech.glide.g.f_2 ? (com.bumptech.glide.g.f_2) toSet
                : (com.bumptech.glide.g.f_2) new com.bumptech.glide.g.f_2().apply(toSet));
    }
}
