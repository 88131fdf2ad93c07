/*
 * Lets the signed-in student pick a new profile picture, crop it and upload it. A tap on the
 * button asks the photo picker for permissions. Picker results come back through onActivityResult,
 * onImagePicked sends the chosen image to the crop screen, and a valid crop result starts
 * uploadAvatar. uploadRequest lets only one upload run at a time, and cancelUpload disposes it
 * when the progress dialog is cancelled or the screen stops. A successful upload stores the
 * returned image value on the saved user and closes the screen.
 */
package com.fensatro.hdclass.student.ui.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.ActivityImagePicker;
import com.fensatro.hdclass.common.ui.ImagePickCallback;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.ImageCropUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.UriUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.api.ModifyAvatarResponse;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChangeAvatarActivity extends ToolbarActivity implements ImagePickCallback {
    private ImageView avatarView;
    private Button uploadButton;

    /**
     * Set up in onCreate and given the saved bundle there, with its state written back in
     * onSaveInstanceState.
     */
    private ActivityImagePicker photoPicker;
    /**
     * Handle of the running upload. When it is null or disposed, no upload is running, and that is
     * the gate uploadAvatar checks.
     */
    private Disposable uploadRequest;

    public static void start(final Context context) {
        final Intent intent = new Intent(context, ChangeAvatarActivity.class);
        context.startActivity(intent);
    }

    private void uploadAvatar(final Uri avatarUri) {
        final ApiClient client = ApiErrorHandler.getApiClient(this);
        // Nothing happens when there is no API client or an upload is still running, so repeated
        // crop results cannot start parallel uploads.
        if (client != null && RxSchedulers.isDisposed(uploadRequest)) {
            final StudentInfoBean student = App.getUserInfo();
            if (UserSession.isValidUser(student)) {
                // The cropped URI's path is opened as a local file, so the crop result must point
                // at a file on disk.
                final File avatarFile = new File(avatarUri.getPath());
                final RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), avatarFile);
                // The image is sent as a multipart part named data, with the file's own name and a
                // JPEG media type.
                final MultipartBody.Part avatar = MultipartBody.Part.createFormData("data", avatarFile.getName(), body);
                uploadRequest = client.modifyAvatar(student.token, student.studentId, avatar)
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                showProgress();
                            }
                        })
                        .subscribe(new Consumer<ModifyAvatarResponse>() {
                            @Override
                            public void accept(final ModifyAvatarResponse parsed) throws ApiException {
                                if (!parsed.isSuccess()) {
                                    // When the success consumer throws, RxJava passes the
                                    // exception to the error consumer below. Server-side failures
                                    // then get the same dismiss-and-report handling as network
                                    // errors.
                                    throw parsed.getException();
                                }
                                // Loading is not hidden on this path. finish() leads to onStop,
                                // which runs cancelUpload and does it.
                                final StudentInfoBean userInfo = UserSession.getStoredUser(ChangeAvatarActivity.this);
                                // The server's data value becomes the avatar on the stored user,
                                // and App.setUserInfo publishes that user.
                                userInfo.headImg = parsed.data;
                                App.setUserInfo(userInfo);
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable) {
                                dismissProgress();
                                // Clearing the handle reopens the gate in uploadAvatar, so the
                                // user can try again.
                                uploadRequest = null;
                                ApiErrorHandler.handleError(ChangeAvatarActivity.this, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                dismissProgress();
                                uploadRequest = null;
                            }
                        });
            }
        }
    }

    private void cancelUpload() {
        dismissProgress();
        RxSchedulers.dispose(uploadRequest);

        uploadRequest = null;
    }

    @Override
    public void onImagePicked(final Uri imageUri) {
        ImageCropUtils.startCrop(this, imageUri);
    }

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();

        cancelUpload();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        switch (requestCode) {
            // These two request codes go to the photo picker, which then calls onImagePicked with
            // the chosen image.
            case 10101:
            case 10102:
                photoPicker.handleActivityResult(requestCode, resultCode, result);
                break;
            case ImageCropUtils.REQUEST_CROP_IMAGE:
                final Uri croppedUri = ImageCropUtils.getResultUri(requestCode, resultCode, result);
                // A missing or invalid crop result leaves the screen unchanged and uploads
                // nothing.
                if (croppedUri != null && UriUtils.isValid(croppedUri)) {
                    uploadAvatar(croppedUri);
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_avatar);
        enableHomeAsUp();

        avatarView = findViewById(R.id.iv_avatar);
        uploadButton = findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                photoPicker.requestPermissions();
            }
        });

        final StudentInfoBean userInfo = UserSession.getCurrentUser(this);
        if (userInfo != null) {
            // A gender of "1" selects the boy placeholder. Any other value, including null,
            // selects the girl one. The placeholder shows while Glide loads headImg.
            final int defaultAvatar = "1".equals(userInfo.gender) ?
                    R.drawable.ic_avatar_boy_default :
                    R.drawable.ic_avatar_girl_default;
            GlideApp.with(this)
                    .load(userInfo.headImg)
                    .placeholder(this, defaultAvatar)
                    .into(avatarView);
        }

        photoPicker = ActivityImagePicker.create(this);
        photoPicker.setPickType(0);
        photoPicker.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        photoPicker.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen disposes any upload and hides the dialog. This also runs after
        // finish() on the success path.
        cancelUpload();
    }
}
