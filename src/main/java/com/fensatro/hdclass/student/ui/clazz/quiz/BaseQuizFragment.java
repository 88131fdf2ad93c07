/*
 * Holds the shared state of a quiz page: onCreate decodes the StartQuizStudentEvent from the
 * "arg_data" argument bytes, and subclasses read it to build their views and answers. The abstract
 * methods let a host ask whether the page is answered, get its answers as an Observable, capture
 * it as a Bitmap, and turn input on or off.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.fensatro.hdclass.api.quiz.StartQuiz;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.ui.BaseFragment;

import io.reactivex.Observable;

import java.util.List;

public abstract class BaseQuizFragment extends BaseFragment {

    public static final String TAG = BaseQuizFragment.class.getSimpleName();

    protected StartQuiz.StartQuizStudentEvent startQuizEvent;
    protected QuestionImageListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        try {
            // If the bytes fail to parse, the exception is swallowed and startQuizEvent stays
            // null.
            startQuizEvent = StartQuiz.StartQuizStudentEvent.parseFrom(arguments.getByteArray("arg_data"));
        } catch (InvalidProtocolBufferException ignored) {
        }
    }

    public void setListener(QuestionImageListener listener) {
        this.listener = listener;
    }

    public abstract boolean isAnswered();

    public abstract Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable();

    public abstract Bitmap captureBitmap();

    public abstract void setInteractive(boolean interactive);

    public interface QuestionImageListener {
        void onQuestionImageClick();
    }
}
