/*
 * Shows a subjective quiz as a whiteboard child fragment over the question image URL, on which the
 * student draws the answer. The extra buttons are hidden and the pen color comes from
 * R.color.wb_pen_red. Touches the host receives reach the board through onWhiteboardTouch. On
 * submit, the board's bitmap is encoded as a PNG thumbnail and the record manager's data string
 * becomes the byte answer, both for the first question id.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.protobuf.Duration;
import com.google.protobuf.ByteString;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.WhiteBoardFragment;
import com.fensatro.hdclass.student.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SubjectiveQuizFragment extends BaseQuizFragment
        implements WhiteBoardFragment.ImagePathListener {

    private WhiteBoardFragment whiteboard;

    public static SubjectiveQuizFragment newInstance(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("arg_data", data);
        SubjectiveQuizFragment fragment = new SubjectiveQuizFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subjectvie_quiz, container, false);

        String imageUrl = startQuizEvent.getImageUrl();
        // The board is added only on a first creation. After recreation the fragment manager has
        // already restored it, so it is found by tag.
        if (savedInstanceState == null) {
            whiteboard = WhiteBoardFragment.newInstance(Uri.parse(imageUrl));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, whiteboard, WhiteBoardFragment.TAG)
                    .commit();
        } else {
            whiteboard = (WhiteBoardFragment) getChildFragmentManager().findFragmentByTag(WhiteBoardFragment.TAG);
        }

        // The listener, button visibility and pen color are set after either branch, so a restored
        // board gets them again.
        whiteboard.setImagePathListener(this);
        whiteboard.setExtraButtonsVisible(false);
        int penColor = DensityUtils.getColor(R.color.wb_pen_red, getContext());
        whiteboard.setPenColor(penColor);

        return view;
    }

    public void onWhiteboardTouch(MotionEvent touchEvent) {
        // Passes a touch event the host receives to the board's handleTouchOutside.
        whiteboard.handleTouchOutside(touchEvent);
    }

    @Override
    public void onPathChosen(String path) {
        // nop
    }

    @Override
    public boolean isAnswered() {
        // True only when the board exists and reports a drawing.
        return whiteboard != null && whiteboard.hasDrawing();
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        final List<SubmitQuiz.SubmitQuizReq.Question> questions = new ArrayList<>(1);

        ByteArrayOutputStream imageBaos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        captureBitmap().compress(Bitmap.CompressFormat.PNG, 100, imageBaos);
        byte[] imageBytes = imageBaos.toByteArray();

        // With no record data the byte answer is empty; the string is converted with the platform
        // default charset.
        byte[] dataBytes = new byte[0];
        String dataPath = whiteboard.getRecordManager().getData();
        if (dataPath != null) {
            dataBytes = dataPath.getBytes();
        }

        // The thumbnail and the data are fixed at call time, and the observable only emits them.
        questions.add(SubmitQuiz.SubmitQuizReq.Question.newBuilder()
                .setQuestionId(startQuizEvent.getQuestionIds(0))
                .setThumbnail(ByteString.copyFrom(imageBytes))
                .setByteAnswer(ByteString.copyFrom(dataBytes))
                .setVoiceDuration(Duration.newBuilder().setSeconds(0L))
                .build());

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
    public void setInteractive(boolean interactive) {
        // Ignored until the board exists.
        if (whiteboard != null) {
            whiteboard.setDrawingEnabled(interactive);
        }
    }

    @Override
    public Bitmap captureBitmap() {
        // Also the source of the submitted thumbnail.
        return whiteboard.getBitmap();
    }
}
