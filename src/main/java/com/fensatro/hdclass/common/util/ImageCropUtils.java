/*
 * Starts the cropping screen with default CropImageOptions, from either an activity or a fragment,
 * and turns the matching onActivityResult call back into a Uri. The cropImage, getCropResult and
 * getCroppedUri names are aliases.
 */
package com.fensatro.hdclass.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.fensatro.hdclass.common.ui.crop.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;

/**
 * Starts CropImageActivity for request 10103 and reads its "extra_output_uri" result.
 */
public class ImageCropUtils {

    /**
     * No other request in the same activity or fragment may use this code, or getResultUri would
     * treat its result as a crop.
     */
    public static final int REQUEST_CROP_IMAGE = 10103;

    public static void startCrop(Activity activity, Uri imageUri) {
        CropImageActivity.startCrop(activity, REQUEST_CROP_IMAGE, imageUri, new CropImageOptions());
    }

    public static void startCrop(Fragment fragment, Uri imageUri) {
        CropImageActivity.startCropFromFragment(fragment, REQUEST_CROP_IMAGE, imageUri, new CropImageOptions());
    }

    public static void cropImage(Activity activity, Uri imageUri) {
        startCrop(activity, imageUri);
    }

    /**
     * The cropped image's Uri, or null when this is not a successful crop result.
     */
    public static Uri getResultUri(int requestCode, int resultCode, Intent data) {
        // A cancelled crop or a different request code gives null, so callers can pass every
        // result through this method and simply test for null.
        if (requestCode != REQUEST_CROP_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getParcelableExtra("extra_output_uri");
    }

    public static Uri getCropResult(int requestCode, int resultCode, Intent data) {
        return getResultUri(requestCode, resultCode, data);
    }

    public static Uri getCroppedUri(int requestCode, int resultCode, Intent data) {
        return getResultUri(requestCode, resultCode, data);
    }
}
