package com.fensatro.hdclass.common.ui;

import android.net.Uri;
import android.os.Bundle;

public class LazyImagePreviewFragment extends BaseImagePreviewFragment {

    /**
     * Written only by e(). v() and w() fire their callbacks only while it is true.
     */
    protected boolean userVisible;

    public static LazyImagePreviewFragment newInstance(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable("arg_image_uri", imageUri);

        LazyImagePreviewFragment fragment = new LazyImagePreviewFragment();
        fragment.g(args);

        return fragment;
    }

    protected boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void e(boolean visible) {
        super.e(visible);

        userVisible = visible;

        // When u() is null only the flag is stored. v() then fires onPreviewVisible later if the
        // flag is still true.
        if (u() != null) {
            if (visible) {
                onPreviewVisible();
            } else {
                onPreviewInvisible();
            }
        }
    }

    @Override
    public void v() {
        super.v();

        if (isUserVisible()) {
            onPreviewVisible();
        }
    }

    @Override
    public void w() {
        super.w();

        if (isUserVisible()) {
            onPreviewInvisible();
        }
    }
}
