/*
 * Preview fragment for one image Uri, given through the arguments under "arg_image_uri", that
 * reports visible on resume and invisible on pause.
 */
package com.fensatro.hdclass.common.ui;

import android.net.Uri;
import android.os.Bundle;

public class ImagePreviewFragment extends BaseImagePreviewFragment {

    public static final String TAG = ImagePreviewFragment.class.getSimpleName();

    public static ImagePreviewFragment newInstance(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable("arg_image_uri", imageUri);

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fires on every onResume()/onPause() call, with no user-visibility check.
     */
    @Override
    public void onResume() {
        super.onResume();
        onPreviewVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so each visible call is followed by an invisible one when the
        // fragment pauses.
        onPreviewInvisible();
    }
}
