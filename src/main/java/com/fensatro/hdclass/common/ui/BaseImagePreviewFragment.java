package com.fensatro.hdclass.common.ui;

/**
 * An ImageViewerFragment (argument "arg_image_uri") that loads its image while it is in view and
 * stops a running load when it leaves; subclasses decide when that is.
 */
public class BaseImagePreviewFragment extends ImageViewerFragment {

    protected void onPreviewVisible() {
        loadImage();
    }

    protected void onPreviewInvisible() {
        cancelLoad();
    }
}
