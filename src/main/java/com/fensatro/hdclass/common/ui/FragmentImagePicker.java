/*
 * Lets a fragment obtain one image from the camera, the album or a whiteboard screen after camera
 * and storage permission is granted. Each screen is started through the fragment, so results
 * arrive at the fragment's onActivityResult, which must pass them to handleActivityResult.
 * requestPermissions asks for the permissions, and the annotated grant handler shows the two- or
 * three-item chooser according to pickType. The chosen Uri goes to the fragment through
 * ImagePickCallback, and saveState/restoreState keep imageUri and pickType across recreation.
 */
package com.fensatro.hdclass.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.MediaHelper;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.whiteboard.SimpleWhiteBoardActivity;
import com.fensatro.hdclass.common.whiteboard.WhiteBoardActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

public class FragmentImagePicker {

    private final Fragment fragment;
    /**
     * Holds the camera target Uri between launch and result, or the album's returned Uri; reset to
     * null on each grant.
     */
    private Uri imageUri;
    /**
     * Read on each grant: 1 shows the whiteboard item, anything else the two-item chooser.
     */
    private int pickType;

    private FragmentImagePicker(Fragment fragment) {
        this.fragment = fragment;
        pickType = 0;
    }

    public static FragmentImagePicker create(Fragment fragment) {
        return new FragmentImagePicker(fragment);
    }

    /**
     * Only a fragment implementing ImagePickCallback receives the image; for others the
     * ClassCastException is caught and the Uri is discarded.
     */
    private void deliverImage(Uri imageUri) {
        try {
            ImagePickCallback callback = (ImagePickCallback) this.fragment;
            callback.onImagePicked(imageUri);
        } catch (ClassCastException ignored) {
        }
    }

    private void showPickDialog() {
        String[] items = new String[]{
                fragment.getString(ResourceIds.StringIds.capture_image),
                fragment.getString(ResourceIds.StringIds.choose_image_from_album)
        };

        // The dialog needs the host activity as context, so the fragment must be attached when
        // permission is granted.
        new AlertDialog.Builder(fragment.getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // The returned Uri is kept because the capture branch of
                                // handleActivityResult reads it from this field rather than from
                                // the result Intent.
                                imageUri = MediaHelper.launchCamera(fragment);
                                break;
                            }
                            case 1: {
                                MediaHelper.pickImage(fragment);
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(ResourceIds.StringIds.cancel, null)
                .create()
                .show();
    }

    private void showPickWithWhiteboardDialog() {
        String[] items = new String[]{
                fragment.getString(ResourceIds.StringIds.capture_image),
                fragment.getString(ResourceIds.StringIds.choose_image_from_album),
                fragment.getString(ResourceIds.StringIds.create_image_from_whiteboard)
        };

        new AlertDialog.Builder(fragment.getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes follow the items array; the third item exists only in this
                        // dialog.
                        switch (which) {
                            case 0: {
                                imageUri = MediaHelper.launchCamera(fragment);
                                break;
                            }
                            case 1: {
                                MediaHelper.pickImage(fragment);
                                break;
                            }
                            case 2: {
                                // The resource flag chooses the whiteboard screen; code 10105 is
                                // outside handleActivityResult's cases, which returns false for
                                // it.
                                boolean showSimpleWhiteboard = fragment.getResources().getBoolean(ResourceIds.Bool.show_smple_whiteboard);
                                if (showSimpleWhiteboard) {
                                    SimpleWhiteBoardActivity.start(fragment, 10105);
                                } else {
                                    WhiteBoardActivity.start(fragment, 10105);
                                }
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(ResourceIds.StringIds.cancel, null)
                .create()
                .show();
    }

    /**
     * Called by AndPermission for request code 10001 when permission is refused; the toast uses
     * the fragment's context.
     */
    @PermissionNo(value = 10001)
    private void getPermissionNo(List<String> deniedPermissions) {
        ToastUtils.makeToast(fragment.getContext(), ResourceIds.StringIds.no_permissions);
    }

    @PermissionYes(value = 10001)
    private void getPermissionYes(List<String> grantedPermissions) {
        // Each grant begins a fresh pick with no stored Uri.
        imageUri = null;
        // 类型 1：额外提供白板选项
        if (pickType == 1) {
            showPickWithWhiteboardDialog();
        } else {
            showPickDialog();
        }
    }

    public void requestPermissions() {
        AndPermission.with(fragment)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .requestCode(10001)
                .callback(this)
                .start();
    }

    public void setPickType(int pickType) {
        this.pickType = pickType;
    }

    /**
     * Ignores a null bundle, leaving the current fields unchanged.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("key_image_picker_image_uri");
            pickType = savedInstanceState.getInt("key_image_picker_type");
        }
    }

    /**
     * Example: 10101 with RESULT_OK and a stored Uri scans it and delivers it; 10101 cancelled
     * returns true and does nothing; 10105 returns false.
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

    /**
     * Call from onSaveInstanceState; restoreState reads the same two keys back.
     */
    public void saveState(Bundle outState) {
        outState.putParcelable("key_image_picker_image_uri", imageUri);
        outState.putInt("key_image_picker_type", pickType);
    }
}
