/*
 * Lets a fragment capture or choose an image, asking only the permissions each action needs:
 * camera and storage for requestCapture, storage for requestAlbum. Grants and denials go to one
 * PermissionListener that tells the two apart by request code and then starts the camera or album.
 * Results must be forwarded to handleActivityResult, which hands the Uri to the fragment through
 * ImagePickCallback; saveState and restoreState carry imageUri across recreation.
 */
package com.fensatro.hdclass.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.MediaHelper;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class PermissionImagePicker {

    private final Fragment fragment;
    private Uri imageUri;
    /**
     * Shared by both requests; codes 10004 and 10005 select the action, and other codes are
     * ignored.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 10005: {
                    imageUri = null;
                    MediaHelper.pickImage(fragment);
                    break;
                }
                case 10004: {
                    // Stored because the capture result is read from this field, not from the
                    // returned Intent.
                    imageUri = MediaHelper.launchCamera(fragment);
                    break;
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 10005 ||
                requestCode == 10004) {
                // Either denial leaves no pending Uri, so a 10101 result arriving later delivers
                // nothing.
                imageUri = null;
                ToastUtils.makeToast(fragment.getActivity(), ResourceIds.StringIds.no_permissions);
            }
        }
    };

    private PermissionImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionImagePicker create(Fragment fragment) {
        return new PermissionImagePicker(fragment);
    }

    private void deliverImage(Uri imageUri) {
        try {
            ImagePickCallback callback = (ImagePickCallback) this.fragment;
            callback.onImagePicked(imageUri);
        } catch (ClassCastException ignored) {
        }
    }

    public void requestCapture() {
        AndPermission.with(fragment)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .requestCode(10004)
                .callback(permissionCallback)
                .start();
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("key_image_picker_image_uri");
        }
    }

    /**
     * Same codes as the other pickers: 10101 delivers the stored capture Uri, 10102 the Intent's
     * data; cancelled results still count as handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == 10101) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageUri != null) {
                    MediaHelper.notifyMediaScanner(fragment.getActivity(), imageUri);
                    deliverImage(imageUri);
                }
            }
        } else if (requestCode == 10102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    imageUri = data.getData();
                    deliverImage(imageUri);
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public void requestAlbum() {
        AndPermission.with(fragment)
                .permission(Permission.STORAGE)
                .requestCode(10005)
                .callback(permissionCallback)
                .start();
    }

    public void saveState(Bundle outState) {
        // Only the Uri is saved, since this picker has no pick type.
        outState.putParcelable("key_image_picker_image_uri", imageUri);
    }
}
