/*
 * Lets a student answer a fill-in-the-blank quiz one question at a time. The answers array holds
 * one string per question id of startQuizEvent, and position marks the question on screen. Tapping
 * the answer opens a multi-line input screen whose result comes back in onActivityResult, and the
 * prev and next buttons page through the questions. isAnswered, getSubmitObservable,
 * onSaveInstanceState and the paging buttons first call saveCurrentAnswer so the text on screen is
 * in the array. The array and position survive recreation through the saved bundle.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.protobuf.Duration;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.ui.MultiLineTextInputActivity;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class FillBlankAnswerFragment extends BaseAnswerFragment {

    private TextView questionCountView;
    private TextView answerView;
    private Button prevButton;
    private Button nextButton;

    private String[] answers;
    private int position;

    /**
     * Copies the visible text into the current slot; it must run before position changes or
     * answers is read, or the shown text is not in the array.
     */
    private void saveCurrentAnswer() {
        answers[position] = answerView.getText().toString();
    }

    /**
     * Refreshes the counter, the text and the button states for position. With 4 questions and
     * position 1, the counter gets 2 and 4 and both buttons are enabled; at position 3 next is
     * disabled, and at 0 prev is.
     */
    private void showQuestion() {
        questionCountView.setText(getString(R.string.format_quiz_question_count_2,
                position + 1, startQuizEvent.getQuestionIdsCount()));
        answerView.setText(answers[position]);
        prevButton.setEnabled(position > 0);
        nextButton.setEnabled(position < answers.length - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_blank_answer, container, false);
        questionCountView = view.findViewById(R.id.tv_question_count);
        answerView = view.findViewById(R.id.tv_answer);
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks, and the current text is
                // passed in as the starting input.
                MultiLineTextInputActivity.startForResult(FillBlankAnswerFragment.this, 1,
                        R.string.please_input_answer, answerView.getText().toString(), 50);
            }
        });
        prevButton = view.findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != 0) {
                    // Saving before the move keeps the text of the question being left.
                    saveCurrentAnswer();
                    position--;
                    showQuestion();
                }
            }
        });
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != answers.length - 1) {
                    saveCurrentAnswer();
                    position++;
                    showQuestion();
                }
            }
        });

        // On a fresh start every slot is "" rather than null, so isBlank and setText get a string.
        // After recreation both fields come from the bundle written in onSaveInstanceState, and a
        // missing position falls back to 0.
        if (savedInstanceState == null) {
            // init answers
            int questionCount = startQuizEvent.getQuestionIdsList().size();
            answers = new String[questionCount];
            for (int i = 0; i < questionCount; i++) {
                answers[i] = "";
            }
            // init position
            position = 0;
        } else {
            answers = savedInstanceState.getStringArray("key_answers");
            position = savedInstanceState.getInt("key_position", 0);
        }

        showQuestion();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String answer = data.getStringExtra("extra_input");
            // A blank result is stored as an empty string and saved at once into the current slot.
            answerView.setText(StringUtils.isBlank(answer) ? "" : answer);
            saveCurrentAnswer();
        }
    }

    @Override
    public void setInteractive(boolean interactive) {
        answerView.setEnabled(interactive);
    }

    @Override
    public boolean isAnswered() {
        saveCurrentAnswer();

        // Any blank slot makes the quiz unanswered; with zero questions the loop is skipped and
        // the result is true.
        for (String answer : answers) {
            if (StringUtils.isBlank(answer)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        saveCurrentAnswer();

        final List<Integer> questionIds = startQuizEvent.getQuestionIdsList();
        final List<SubmitQuiz.SubmitQuizReq.Question> questions =
                new ArrayList<>(startQuizEvent.getQuestionIdsCount());

        // The list is built when the method is called, so edits made after this call do not reach
        // the submitted answers. Index i of answers pairs with question id i, and each voice
        // duration is zero.
        for (int i = 0; i < questionIds.size(); i++) {
            questions.add(
                    SubmitQuiz.SubmitQuizReq.Question.newBuilder()
                            .setQuestionId(questionIds.get(i))
                            .setStringAnswer(answers[i])
                            .setVoiceDuration(Duration.newBuilder().setSeconds(0L))
                            .build()
            );
        }

        // Each subscription emits the same prebuilt list once and completes, unless the emitter is
        // already disposed.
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
        saveCurrentAnswer();
        outState.putStringArray("key_answers", answers);
        outState.putInt("key_position", position);
    }
}
