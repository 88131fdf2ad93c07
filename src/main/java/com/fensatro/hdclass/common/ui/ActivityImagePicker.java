/*
 * Lets an activity get one image from the camera, the album or, when the pick type is 1, a
 * whiteboard screen, once camera and storage permission is granted. The host calls
 * requestPermissions(); on a grant the annotated handler clears imageUri and shows a chooser whose
 * tap starts the matching screen. The host must forward its onActivityResult calls to
 * handleActivityResult and call saveState/restoreState across recreation. A picked image reaches
 * the host through ImagePickCallback, which the activity itself has to implement.
 */
package com.fensatro.hdclass.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class ActivityImagePicker {

    private final Activity activity;
    /**
     * Uri of the current pick: returned by launchCamera before the camera opens, replaced by the
     * album result's data Uri, and cleared on each new grant.
     */
    private Uri imageUri;
    /**
     * A value of 1 adds the whiteboard item to the chooser; any other value shows only camera and
     * album.
     */
    private int pickType;

    private ActivityImagePicker(Activity activity) {
        this.activity = activity;
        pickType = 0;
    }

    public static ActivityImagePicker create(Activity activity) {
        return new ActivityImagePicker(activity);
    }

    /**
     * Only an activity implementing ImagePickCallback receives the image; for any other the cast
     * throws, the exception is swallowed and the Uri is dropped.
     */
    private void deliverImage(Uri imageUri) {
        try {
            ImagePickCallback callback = (ImagePickCallback) this.activity;
            callback.onImagePicked(imageUri);
        } catch (ClassCastException ignored) {
        }
    }

    private void showPickDialog() {
        String[] items = new String[]{
                activity.getString(ResourceIds.StringIds.capture_image),
                activity.getString(ResourceIds.StringIds.choose_image_from_album)
        };

        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in items, so the case numbers must
                        // follow the array order: 0 camera, 1 album.
                        switch (which) {
                            case 0: {
                                // Kept now because the capture branch of handleActivityResult
                                // reads this field, not the result Intent.
                                imageUri = MediaHelper.launchCamera(activity);
                                break;
                            }
                            case 1: {
                                MediaHelper.pickImage(activity);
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
                activity.getString(ResourceIds.StringIds.capture_image),
                activity.getString(ResourceIds.StringIds.choose_image_from_album),
                activity.getString(ResourceIds.StringIds.create_image_from_whiteboard)
        };

        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                imageUri = MediaHelper.launchCamera(activity);
                                break;
                            }
                            case 1: {
                                MediaHelper.pickImage(activity);
                                break;
                            }
                            case 2: {
                                // A boolean resource picks the simple or the full whiteboard
                                // screen; both use code 10105, which handleActivityResult does not
                                // match, so the host must process that result itself.
                                boolean showSimpleWhiteBoard = activity.getResources().getBoolean(ResourceIds.Bool.show_smple_whiteboard);
                                if (showSimpleWhiteBoard) {
                                    SimpleWhiteBoardActivity.start(activity, 10105); } else {
                                    WhiteBoardActivity.start(activity, 10105);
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
     * AndPermission routes the denial here because the annotation value equals the request code
     * 10001 set in requestPermissions.
     */
    @PermissionNo(value = 10001)
    private void getPermissionNo(List<String> deniedPermissions) {
        ToastUtils.makeToast(activity, ResourceIds.StringIds.no_permissions);
    }

    @PermissionYes(value = 10001)
    private void getPermissionYes(List<String> grantedPermissions) {
        imageUri = null;
        // 类型 1：额外提供白板选项
        if (pickType == 1) {
            showPickWithWhiteboardDialog();
        } else {
            showPickDialog();
        }
    }

    /**
     * Asks for camera and storage together; the chooser appears only from getPermissionYes after
     * the grant.
     */
    public void requestPermissions() {
        AndPermission.with(activity)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .requestCode(10001)
                .callback(this)
                .start();
    }

    public void setPickType(int pickType) {
        this.pickType = pickType;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("key_image_picker_image_uri");
            pickType = savedInstanceState.getInt("key_image_picker_type");
        }
    }

    /**
     * Returns true for 10101 and 10102 even when cancelled or empty, and false for any other code.
     * Example: 10102, RESULT_OK and an Intent with a gallery Uri stores and delivers that Uri.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == 10101) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageUri != null) {
                    MediaHelper.notifyMediaScanner(activity, imageUri);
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
     * Keys must match those in restoreState; call from onSaveInstanceState so the capture Uri
     * survives recreation while the camera is in front.
     */
    public void saveState(Bundle outState) {
        outState.putParcelable("key_image_picker_image_uri", imageUri);
        outState.putInt("key_image_picker_type", pickType);
    }
}
