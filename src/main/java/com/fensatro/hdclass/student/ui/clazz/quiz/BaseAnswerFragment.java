/*
 * Abstract base for answer fragments. A factory stores a serialized quiz start event in the
 * fragment arguments, and onCreate parses it back into startQuizEvent for subclasses to read.
 * Subclasses supply three things: switching input on and off, reporting whether anything was
 * answered, and an observable of question answers to submit.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.fensatro.hdclass.api.quiz.StartQuiz;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.ui.BaseFragment;

import io.reactivex.Observable;

import java.util.List;

public abstract class BaseAnswerFragment extends BaseFragment {
    public static final String TAG = BaseAnswerFragment.class.getSimpleName();
    protected StartQuiz.StartQuizStudentEvent startQuizEvent;

    /**
     * Creates the instance reflectively through its no-argument constructor and attaches the raw
     * event bytes under "extra_data". Returns null if the class cannot be instantiated or its
     * constructor is not accessible.
     */
    public static <T extends BaseAnswerFragment> T newAnswerFragment(Class<T> cls, byte[] startEvent) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("extra_data", startEvent);
        T instance;
        try {
            instance = cls.newInstance();
            instance.setArguments(bundle);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            instance = null;
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        try {
            // If parsing throws, startQuizEvent stays null, and subclasses must allow for that.
            startQuizEvent = StartQuiz.StartQuizStudentEvent.parseFrom(bundle.getByteArray("extra_data"));
        } catch (InvalidProtocolBufferException e) {
            // 忽略
        }

        setHasOptionsMenu(false);
    }

    public abstract void setInteractive(boolean interactive);

    public abstract boolean isAnswered();

    public abstract Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable();
}
