package com.fensatro.hdclass.common.ui;

import android.net.Uri;
import android.os.Bundle;

public class LazyImagePreviewFragment extends BaseImagePreviewFragment {

    /**
     * Written only by setUserVisibleHint(). onResume() and onPause() fire their callbacks only while it is true.
     */
    protected boolean userVisible;

    public static LazyImagePreviewFragment newInstance(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable("arg_image_uri", imageUri);

        LazyImagePreviewFragment fragment = new LazyImagePreviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    protected boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        userVisible = visible;

        // When getView() is null only the flag is stored. onResume() then fires onPreviewVisible later if the
        // flag is still true.
        if (getView() != null) {
            if (visible) {
                onPreviewVisible();
            } else {
                onPreviewInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isUserVisible()) {
            onPreviewVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isUserVisible()) {
            onPreviewInvisible();
        }
    }
}
