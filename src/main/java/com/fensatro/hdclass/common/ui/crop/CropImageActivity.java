/*
 * Runs an image-crop screen that returns the cropped image to whichever activity or fragment
 * started it for a result. The caller passes a source Uri and CropImageOptions as intent extras.
 * onCreate reads them, applies the options to the CropImageView, wires the cancel, done and rotate
 * buttons, and asks for storage permission. The image is loaded only after that permission is
 * granted. The Done button saves the crop to a file in the external cache, and the view reports
 * the load and the save through two listener callbacks. Those callbacks are attached in onStart
 * and removed in onStop, so they reach this activity only while it is started.
 */
package com.fensatro.hdclass.common.ui.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionYes;
import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.BaseActivity;
import com.fensatro.hdclass.common.util.FileUtils;
import com.fensatro.hdclass.common.util.MediaHelper;
import com.fensatro.hdclass.common.util.StorageUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;

import java.io.File;
import java.util.List;

public class CropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    private Uri sourceUri;
    private CropImageOptions options;

    private CropImageView cropImageView;

    private Button cancelButton;
    private Button doneButton;
    private Button rotateButton;

    /**
     * The two extra keys must match the ones onCreate reads back; changing one side alone leaves
     * sourceUri or options null.
     */
    private static Intent createIntent(Context context, Uri sourceUri, CropImageOptions options) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("extra_crop_image_uri", sourceUri);
        intent.putExtra("extra_crop_image_options", options);

        return intent;
    }

    /**
     * The outcome arrives in the calling activity's onActivityResult under requestCode: RESULT_OK
     * with "extra_output_uri", or RESULT_CANCELED.
     */
    public static void startCrop(Activity activity, int requestCode, Uri sourceUri, CropImageOptions options) {
        Intent intent = createIntent(activity, sourceUri, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * resultUri may be null, which is what the noOutputImage path in cropAndSave sends back.
     */
    private void finishWithResult(Uri resultUri) {
        Intent intent = new Intent();
        intent.putExtra("extra_output_uri", resultUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The fragment must be attached, because its activity is the Context for the intent. The
     * result is delivered to the fragment's own onActivityResult.
     */
    public static void startCropFromFragment(Fragment fragment, int requestCode, Uri sourceUri, CropImageOptions options) {
        Intent intent = createIntent(fragment.getActivity(), sourceUri, options);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The code 10002 must equal the requestCode given to AndPermission in onCreate. On denial the
     * screen closes with the RESULT_CANCELED set earlier.
     */
    @PermissionNo(value = 10002)
    private void getPermissionNo(List<String> deniedPermissions) {
        ToastUtils.makeToast(this, R.string.no_permissions);
        finish();
    }

    /**
     * Loading waits for the grant because the source image may sit on external storage. The
     * outcome of the load comes back in onSetImageUriComplete.
     */
    @PermissionYes(value = 10002)
    private void getPermissionYes(List<String> grantedPermissions) {
        cropImageView.setImageUriAsync(sourceUri);
    }

    /**
     * options must already be read from the intent; all view settings are applied before any image
     * is loaded.
     */
    private void applyOptions() {
        cropImageView.setScaleType(options.scaleType);
        cropImageView.setCropShape(options.cropShape);
        cropImageView.setGuidelines(options.guidelines);
        cropImageView.setAspectRatio(options.aspectRatioX, options.aspectRatioY);
        cropImageView.setFixedAspectRatio(options.fixAspectRatio);
        cropImageView.setMultiTouchEnabled(options.multiTouchEnabled);
        cropImageView.setShowCropOverlay(options.showCropOverlay);
        cropImageView.setShowProgressBar(options.showProgressBar);
        cropImageView.setAutoZoomEnabled(options.autoZoomEnabled);
        cropImageView.setMaxZoom(options.maxZoom);
    }

    /**
     * There are three outcomes: finish with no output file, stay open with a message, or start an
     * asynchronous save whose outcome comes back in onCropImageComplete.
     */
    private void cropAndSave() {
        // With noOutputImage set, nothing is written and the caller gets RESULT_OK with a null
        // Uri.
        if (options.noOutputImage) {
            finishWithResult(null);
        } else if (!StorageUtils.isExternalStorageMounted()) {
            // The activity stays open here, so the user can press Done again once storage is
            // available.
            ToastUtils.makeToast(this, R.string.crop_image_no_sdcard);
        } else {
            // The destination file already exists before the save starts, and the crop is written
            // into it.
            Uri destinationUri = createCacheUri();
            if (destinationUri != null) {
                cropImageView.saveCroppedImageAsync(destinationUri,
                        options.outputCompressFormat,
                        options.outputCompressQuality,
                        options.outputRequestWidth,
                        options.outputRequestHeight,
                        options.outputRequestSizeOptions);
            }
        }
    }

    /**
     * The file name is "cropped_", the current millisecond count, "_", any part createTempFile
     * adds, then ".jpg". The millisecond prefix keeps names from different saves apart.
     */
    private Uri createCacheUri() {
        String fileNamePrefix = String.valueOf(System.currentTimeMillis());

        File folder = new File(getExternalCacheDir(), "cropped_images");
        // The folder is created the first time it is needed, including any missing parent
        // directories.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File resultFile = FileUtils.createTempFile("cropped_" + fileNamePrefix + "_", ".jpg", folder);
        return Uri.fromFile(resultFile);
    }

    /**
     * A null crop rectangle, a null uri or any error counts as a failed load. The screen then
     * closes with the RESULT_CANCELED set in onCreate.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (view.getCropRect() == null || uri == null || error != null) {
            ToastUtils.makeToast(this, R.string.crop_image_load_failed);
            finish();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // The media scanner is notified before returning, so the saved file can show up in media
        // queries.
        if (result.isSuccessful()) {
            Uri resultUri = result.getUri();
            MediaHelper.notifyMediaScanner(this, resultUri);
            finishWithResult(resultUri);
        } else {
            ToastUtils.makeToast(this, R.string.crop_image_failed);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_image);

        Intent intent = getIntent();
        // With no intent, the activity finishes before any field or view is set up.
        if (intent == null) {
            finish();
        } else {
            sourceUri = intent.getParcelableExtra("extra_crop_image_uri");
            options = intent.getParcelableExtra("extra_crop_image_options");

            cropImageView = findViewById(R.id.iv_crop);
            applyOptions();

            cancelButton = findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            doneButton = findViewById(R.id.btn_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropAndSave();
                }
            });

            rotateButton = findViewById(R.id.btn_rotate);
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds options.rotationDegrees to the current rotation, so the turns
                    // add up over repeated taps.
                    cropImageView.rotateImage(options.rotationDegrees);
                }
            });

            // Cancel is set as the default first, so every later finish() without an explicit
            // result reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            // AndPermission sends the outcome to this object's methods annotated with 10002.
            AndPermission.with(this)
                    .permission(Permission.STORAGE)
                    .requestCode(10002)
                    .callback(this)
                    .start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These listeners are set here rather than in onCreate so they pair with their removal in
        // onStop.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }
}
