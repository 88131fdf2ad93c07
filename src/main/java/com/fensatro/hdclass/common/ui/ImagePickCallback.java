/*
 * Receives the Uri of an image chosen by one of the pickers.
 */
package com.fensatro.hdclass.common.ui;

import android.net.Uri;

public interface ImagePickCallback {
    void onImagePicked(Uri imageUri);
}
