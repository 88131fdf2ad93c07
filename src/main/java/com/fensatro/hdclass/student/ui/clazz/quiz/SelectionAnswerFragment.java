/*
 * Shows one row per question id of the event, each a SelectionGroupView that reports its selection
 * as text; multiple is true only for MULTIPLE_SELECTION. Per-row state lives in selectionStates.
 * The adapter reads it when binding, the row listeners write back into it, and it is saved as a
 * parcelable list across recreation. isAnswered needs text in every row, and getSubmitObservable
 * turns each row into a string answer with its characters sorted.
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
import com.fensatro.hdclass.api.quiz.Quiz;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectionAnswerFragment extends BaseAnswerFragment {

    private ListView listView;
    private SelectionAdapter adapter;

    private boolean multiple;
    /**
     * Index i holds the row for question id i; the list is built in that order and is not
     * reordered.
     */
    private ArrayList<SelectionState> selectionStates;
    /**
     * Read from the event on every creation and not saved, unlike selectionStates.
     */
    private List<Integer> questionIds;

    /**
     * Applied to every row on bind, so a change needs notifyDataSetChanged.
     */
    private boolean selectable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selection_answer, container, false);

        questionIds = startQuizEvent.getQuestionIdsList();
        multiple = startQuizEvent.getQuestionType() == Quiz.QuestionType.MULTIPLE_SELECTION;

        if (savedInstanceState == null) {
            selectionStates = new ArrayList<>(questionIds.size());
            for (int i = 0; i < questionIds.size(); i++) {
                // Rows are numbered from 1: three questions give indexes 1, 2 and 3, which each
                // row receives in bind.
                selectionStates.add(new SelectionState(i + 1));
            }
        } else {
            selectionStates = savedInstanceState.getParcelableArrayList("key_selection_states");
        }

        listView = view.findViewById(R.id.lv_selection);
        adapter = new SelectionAdapter();
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void setInteractive(boolean interactive) {
        selectable = interactive;
        // Rebinding pushes the new selectable flag into every visible row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAnswered() {
        for (SelectionState state : selectionStates) {
            // A row with blank text counts as unanswered; an empty list counts as answered.
            if (StringUtils.isBlank(state.text)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        final List<SubmitQuiz.SubmitQuizReq.Question> questions = new ArrayList<>(selectionStates.size());
        // Answers are captured now, so later changes to the rows do not reach this list.
        for (int i = 0; i < questionIds.size(); i++) {
            SelectionState state = selectionStates.get(i);
            questions.add(SubmitQuiz.SubmitQuizReq.Question.newBuilder()
                            .setQuestionId(questionIds.get(i))
                            .setStringAnswer(state.getAnswer())
                            .setVoiceDuration(Duration.newBuilder().setSeconds(0L))
                            .build()
            );
        }

        // Each subscription emits the prebuilt list once, then completes.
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
        outState.putParcelableArrayList("key_selection_states", selectionStates);
    }

    /**
     * Parcelable so that the whole list can be put in the saved bundle. index is the row number
     * shown, text is the current selection, and checked becomes true once the row's onMoreClicked
     * fires.
     */
    private static class SelectionState implements Parcelable {
        public int index;
        public String text;
        public boolean checked;

        public SelectionState(int index) {
            this.index = index;
            this.text = "";
            this.checked = false;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: index, text, then checked as a
         * byte.
         */
        protected SelectionState(Parcel in) {
            index = in.readInt();
            text = in.readString();
            checked = in.readByte() != 0;
        }

        public static final Creator<SelectionState> CREATOR = new Creator<SelectionState>() {
            @Override
            public SelectionState createFromParcel(Parcel in) {
                return new SelectionState(in);
            }

            @Override
            public SelectionState[] newArray(int size) {
                return new SelectionState[size];
            }
        };

        /**
         * Sorts the characters so that the order of picking does not matter: "CA" becomes "AC".
         * Blank text gives "", and a single character is returned as is.
         */
        public String getAnswer() {
            if (StringUtils.isBlank(text)) {
                return "";
            }

            if (text.length() == 1) {
                return text;
            }

            char[] chars = text.toCharArray();
            Arrays.sort(chars);
            return new String(chars);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(text);
            dest.writeByte((byte) (checked ? 1 : 0));
        }
    }

    private class SelectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while selectionStates is null.
            return selectionStates == null ? 0 : selectionStates.size();
        }

        @Override
        public Object getItem(final int position) {
            return selectionStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SelectionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.list_item_selection_answer, parent, false);
                holder = new SelectionViewHolder();
                holder.selectionGroup = convertView.findViewById(R.id.view_selection_group);
                // multiple is fixed for the fragment, so it is set once when a row view is
                // inflated and kept when the view is reused.
                holder.selectionGroup.setMultiple(multiple);
                convertView.setTag(holder);
            } else {
                holder = (SelectionViewHolder) convertView.getTag();
            }

            SelectionState state = selectionStates.get(position);
            // A recycled view may have served another row, so on every bind the listener is
            // replaced with one that writes to this position's state.
            holder.selectionGroup.setListener(new SelectionGroupView.SelectionListener() {
                @Override
                public void onMoreClicked() {
                    selectionStates.get(position).checked = true;
                }

                @Override
                public void onSelectionChanged(String text) {
                    selectionStates.get(position).text = text;
                }
            });
            // Binding restores the row's index, text and checked flag from the model, so rows that
            // were scrolled away or recreated show what the student chose.
            holder.selectionGroup.bind(state.index, state.text, state.checked);
            holder.selectionGroup.setSelectable(selectable);

            return convertView;
        }
    }

    private static class SelectionViewHolder {
        public SelectionGroupView selectionGroup;
    }
}
