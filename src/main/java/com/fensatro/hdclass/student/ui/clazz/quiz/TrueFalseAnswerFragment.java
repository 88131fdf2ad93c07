/*
 * Shows one true/false row per question id from the inherited startQuizEvent and turns the choices
 * into quiz submission entries. answerStates holds one AnswerState per question, in question
 * order. The list adapter draws each row from it, and row listeners write the chosen answer back
 * into it. isAnswered and getSubmitObservable read the same list. The list is saved to the
 * instance-state Bundle and restored from it, so choices survive re-creation. setInteractive
 * changes only whether the rows accept input.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.protobuf.Duration;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class TrueFalseAnswerFragment extends BaseAnswerFragment {
    private ListView listView;
    private List<Integer> questionIds;
    private ArrayList<AnswerState> answerStates;
    private AnswerAdapter adapter;
    private boolean selectable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selection_answer, container, false);

        // Question ids come from the start event held by the base fragment, so it must be set
        // before the view is created.
        questionIds = startQuizEvent.getQuestionIdsList();

        if (savedInstanceState == null) {
            answerStates = new ArrayList<>(questionIds.size());
            for (int i = 0; i < questionIds.size(); ++i) {
                // Question numbers shown to the student are 1-based: position 0 is labelled 1.
                answerStates.add(new AnswerState(i + 1));
            }
        } else {
            // The restored list is assumed to line up one-to-one with questionIds, because
            // getSubmitObservable indexes both by the same position.
            answerStates = savedInstanceState.getParcelableArrayList("key_selection_states");
        }

        listView = view.findViewById(R.id.lv_selection);
        adapter = new AnswerAdapter();
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void setInteractive(boolean isSelectable) {
        selectable = isSelectable;
        // Refreshing the adapter reruns getView for visible rows, which is where the new
        // selectable flag reaches each row view.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAnswered() {
        for (AnswerState answerState : answerStates) {
            // A fresh AnswerState holds an empty answer, so any question the student has not
            // touched makes this false. An empty question list gives true.
            if (StringUtils.isBlank(answerState.answer)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        final List<SubmitQuiz.SubmitQuizReq.Question> questions = new ArrayList<>(answerStates.size());

        for (int i = 0; i < questionIds.size(); ++i) {
            AnswerState answerState = answerStates.get(i);

            // Each entry pairs a question id with the answer at the same position. An untouched
            // question is sent with its empty starting answer.
            questions.add(SubmitQuiz.SubmitQuizReq.Question.newBuilder()
                    .setQuestionId(questionIds.get(i))
                    .setStringAnswer(answerState.answer)
                    .setVoiceDuration(Duration.newBuilder().setSeconds(0L))
                    .build());
        }

        // The list is built when this method is called, not on subscription. Every subscriber
        // receives that same snapshot once, then completion, unless it has already disposed.
        return Observable.create(new ObservableOnSubscribe<List<SubmitQuiz.SubmitQuizReq.Question>>() {

            @Override
            public void subscribe(ObservableEmitter<List<SubmitQuiz.SubmitQuizReq.Question>> e) {
                if (!e.isDisposed()) {
                    e.onNext(questions);
                    e.onComplete();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreateView, or restored answers are lost.
        outState.putParcelableArrayList("key_selection_states", answerStates);
    }

    /**
     * Caches the group view found in a row so that a recycled row skips the view lookup.
     */
    private static class ViewHolder {
        public TrueFalseGroupView view;
    }

    private class AnswerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guards against a null list, which getParcelableArrayList returns when the key is
            // absent from the restored Bundle.
            return answerStates == null ? 0 : answerStates.size();
        }

        @Override
        public Object getItem(int position) {
            return answerStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_true_false_answer, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.view = view.findViewById(R.id.view_true_false_group);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            AnswerState answerState = answerStates.get(position);
            // Recycled row views are rebound to other positions, so the listener is replaced on
            // every bind. It captures the row's current position, so choices land in that
            // question's state.
            viewHolder.view.setListener(new TrueFalseGroupView.AnswerChangeListener() {
                @Override
                public void onChoiceChanged(String answer) {
                    answerStates.get(position).answer = answer;
                }
            });

            viewHolder.view.bind(answerState.questionNumber, answerState.answer);
            viewHolder.view.setSelectable(selectable);

            return view;
        }
    }

    /**
     * Per-question label and chosen answer. It is Parcelable so the whole list can be stored in a
     * Bundle.
     */
    private static class AnswerState implements Parcelable {
        public int questionNumber;
        public String answer;

        public AnswerState(int questionNumber) {
            this.questionNumber = questionNumber;
            this.answer = "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.questionNumber);
            dest.writeString(this.answer);
        }

        /**
         * Fields must be read in the order writeToParcel writes them: the int first, then the
         * string.
         */
        protected AnswerState(Parcel in) {
            questionNumber = in.readInt();
            this.answer = in.readString();
        }

        public static final Creator<AnswerState> CREATOR = new Creator<AnswerState>() {
            @Override
            public AnswerState createFromParcel(Parcel source) {
                return new AnswerState(source);
            }

            @Override
            public AnswerState[] newArray(int size) {
                return new AnswerState[size];
            }
        };
    }
}
