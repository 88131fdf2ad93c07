package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Stands in for Glide's {@link RequestBuilder} under its obfuscated name and short member names,
 * each handing on to the real member.
 */
public class k<TranscodeType> extends RequestBuilder<TranscodeType> {

    protected k(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass) {
        super(glide.glide, requestManager, transcodeClass);
    }

    protected RequestOptions a() {
        return getMutableOptions();
    }

    public k<TranscodeType> a(com.bumptech.glide.g.f_2 requestOptions) {
        return (k<TranscodeType>) super.apply(requestOptions);
    }

    public k<TranscodeType> a(Object model) {
        return (k<TranscodeType>) super.load(model);
    }

    public k<TranscodeType> b() {
        return (k<TranscodeType>) super.clone();
    }

    public FutureTarget<TranscodeType> c() {
        return super.submit();
    }

    public Target<TranscodeType> a(ImageView view) {
        return super.into(view);
    }
}
