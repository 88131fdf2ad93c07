/*
 * Shows an objective quiz: a question image loaded from the event's URL, a question count, and a
 * child answer fragment chosen by question type. newInstance puts the event bytes under "arg_data"
 * for BaseQuizFragment to parse. setInteractive, isAnswered and getSubmitObservable pass through
 * to the child, so the host sees one interface whatever the answer form. Clicks on the question
 * image go to the listener.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.student.R;

import io.reactivex.Observable;

import java.util.List;

public class QuizFragment extends BaseQuizFragment {

    private TextView questionCountView;
    private ImageView questionImage;

    private BaseAnswerFragment answerFragment;

    /**
     * data must be a serialized StartQuizStudentEvent, because onCreate parses these bytes.
     */
    public static QuizFragment newInstance(byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("arg_data", data);
        QuizFragment fragment = new QuizFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        questionCountView = view.findViewById(R.id.tv_question_count);
        questionCountView.setText(
                getString(R.string.format_quiz_question_count, startQuizEvent.getQuestionIdsCount())
        );
        questionImage = view.findViewById(R.id.iv_question);
        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may never have been set.
                if (listener != null) {
                    listener.onQuestionImageClick();
                }
            }
        });

        String imageUrl = startQuizEvent.getImageUrl();
        GlideApp.with(this).load(imageUrl).into(questionImage);

        // The child is created only on a first creation. After recreation the fragment manager has
        // restored it, so it is looked up by tag rather than added a second time.
        if (savedInstanceState == null) {
            // The child receives the event, serialized again, as its argument bytes.
            byte[] data = startQuizEvent.toByteArray();

            switch (startQuizEvent.getQuestionType()) {
                // Both selection types share one fragment, which reads the type again to choose
                // single or multiple choice.
                case SINGLE_SELECTION:
                case MULTIPLE_SELECTION:
                    answerFragment = BaseAnswerFragment.newAnswerFragment(SelectionAnswerFragment.class, data);
                    break;
                case TRUE_FALSE:
                    answerFragment = BaseAnswerFragment.newAnswerFragment(TrueFalseAnswerFragment.class, data);
                    break;
                case FILL_IN_THE_BLANK:
                    answerFragment = BaseAnswerFragment.newAnswerFragment(FillBlankAnswerFragment.class, data);
                    break;
                case TAKE_A_PHOTO:
                    answerFragment = BaseAnswerFragment.newAnswerFragment(PhotoAnswerFragment.class, data);
                    break;
                case VOICE:
                    answerFragment = BaseAnswerFragment.newAnswerFragment(VoiceAnswerFragment.class, data);
                    break;
                // Any other type throws, so no page is shown without an answer form.
                default:
                    throw new IllegalStateException("Unsupported question type");
            }

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, answerFragment, BaseAnswerFragment.TAG)
                    .commit();
        } else {
            answerFragment = (BaseAnswerFragment) getChildFragmentManager().findFragmentByTag(BaseAnswerFragment.TAG);
        }

        return view;
    }

    @Override
    public void setInteractive(boolean interactive) {
        if (answerFragment != null) {
            answerFragment.setInteractive(interactive);
        }
    }

    @Override
    public boolean isAnswered() {
        return answerFragment != null && answerFragment.isAnswered();
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        // With no child, subscribers get an error instead of a list.
        return answerFragment == null ? Observable.<List<SubmitQuiz.SubmitQuizReq.Question>>error(new Exception())
                : answerFragment.getSubmitObservable();
    }

    @Override
    public android.graphics.Bitmap captureBitmap() {
        // getView is only non-null between onCreateView and onDestroyView. The drawing cache is
        // built for this capture and destroyed right after the Bitmap is made from it.
        View view = getView();
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        return bitmap;
    }
}
