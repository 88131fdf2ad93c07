/*
 * Lets a student answer with one photo. The album and camera buttons go through a
 * PermissionImagePicker, a picked image is sent to ImageCropUtils for cropping, and the cropped
 * URI becomes imageUri. updateImageViews shows either the add buttons or the image with its delete
 * button, and canAnswer hides the controls that change the answer. imageUri, canAnswer and the
 * picker state are saved with the instance, and onResume redraws the views from them. On submit
 * the image file is read into the byte answer of the first question id.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.protobuf.Duration;
import com.google.protobuf.ByteString;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.FullscreenImageGalleryActivity;
import com.fensatro.hdclass.common.ui.ImagePickCallback;
import com.fensatro.hdclass.common.ui.PermissionImagePicker;
import com.fensatro.hdclass.common.util.FileUtils;
import com.fensatro.hdclass.common.util.ImageCropUtils;
import com.fensatro.hdclass.common.util.UriUtils;
import com.fensatro.hdclass.student.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoAnswerFragment extends BaseAnswerFragment implements ImagePickCallback {

    private PermissionImagePicker photoPicker;
    private RelativeLayout addLayout;
    private Button cameraButton;
    private Button albumButton;
    private Button deleteButton;
    private ImageView answerImage;

    /**
     * False once setInteractive(false) runs; it hides the add and delete controls but keeps the
     * image shown.
     */
    private boolean canAnswer = true;
    /**
     * Null means no answer; isAnswered and the submit path both test it.
     */
    private Uri imageUri;

    private void updateImageViews() {
        if (imageUri == null) {
            addLayout.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
            answerImage.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // Clearing the Glide target cancels any load into it, so a removed image is not left
            // in the view.
            GlideApp.with(this).clear(answerImage); // Clear
        } else {
            addLayout.setVisibility(View.GONE);
            answerImage.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
            GlideApp.with(this).load(imageUri).into(answerImage);
        }
    }

    private void setImageUri(Uri uri) {
        // A URI that UriUtils.isValid rejects is stored as null, so the view falls back to the add
        // buttons.
        imageUri = UriUtils.isValid(uri) ? uri : null;
        updateImageViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_answer, container, false);
        addLayout = view.findViewById(R.id.layout_add);
        albumButton = view.findViewById(R.id.btn_album);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPicker.requestAlbum();
            }
        });
        cameraButton = view.findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPicker.requestCapture();
            }
        });
        answerImage = view.findViewById(R.id.iv_answer);
        answerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUri != null) {
                    FullscreenImageGalleryActivity.start(getActivity(), imageUri);
                }
            }
        });
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageUri(null);
            }
        });

        // The picker is created anew with each view and given the saved bundle, which is null on a
        // first creation.
        photoPicker = PermissionImagePicker.create(this);
        photoPicker.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            // Only the fields are restored here. The views are refreshed in onResume().
            imageUri = savedInstanceState.getParcelable("key_image_uri");
            canAnswer = savedInstanceState.getBoolean("key_can_answer", true);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes are handed to the picker, which reports a pick through
        // onImagePicked; the crop result arrives under its own request code.
        if (requestCode == 10101
                || requestCode == 10102) {
            photoPicker.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ImageCropUtils.REQUEST_CROP_IMAGE) {
            Uri uri = ImageCropUtils.getCropResult(requestCode, resultCode, data);
            // A null crop result leaves the current image in place.
            if (uri != null) {
                setImageUri(uri);
            }
        }
    }

    @Override
    public void onImagePicked(Uri uri) {
        // A picked image is not stored directly; only the crop screen's result sets imageUri.
        ImageCropUtils.startCrop(this, uri);
    }

    @Override
    public void setInteractive(boolean interactive) {
        canAnswer = interactive;
        // Redrawing at once makes the add or delete controls hide or show without waiting for
        // onResume.
        updateImageViews();
    }

    @Override
    public boolean isAnswered() {
        return imageUri != null;
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        // The file is read now, when the method is called. An IOException is the observable's
        // error, so the answer does not go out with zero bytes.
        byte[] bytes = new byte[0];
        // With no image, an empty byte array is sent.
        if (imageUri != null) {
            try {
                bytes = FileUtils.readBytes(FileUtils.getFile(imageUri));
            } catch (IOException e) {
                return Observable.error(e);
            }
        }

        final List<SubmitQuiz.SubmitQuizReq.Question> questions = new ArrayList<>(1);
        // Only the first question id of the event is used, and the whole answer is one question.
        questions.add(SubmitQuiz.SubmitQuizReq.Question.newBuilder()
                        .setQuestionId(startQuizEvent.getQuestionIds(0))
                        .setByteAnswer(ByteString.copyFrom(bytes))
                        .setVoiceDuration(Duration.newBuilder().setSeconds(0L))
                        .build()
        );

        // The list is fixed here; each subscription emits it once and completes.
        return Observable.create(new ObservableOnSubscribe<List<SubmitQuiz.SubmitQuizReq.Question>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SubmitQuiz.SubmitQuizReq.Question>> emitter) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(questions);
                    emitter.onComplete();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        photoPicker.saveState(outState);
        outState.putParcelable("key_image_uri", imageUri);
        outState.putBoolean("key_can_answer", canAnswer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing the field back through setImageUri rechecks it and redraws the views, which is
        // how a restored URI becomes visible.
        setImageUri(imageUri);
    }
}
