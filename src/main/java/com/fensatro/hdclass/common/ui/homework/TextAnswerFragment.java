/*
 * Shows a text answer and, when editable, opens MultiLineTextInputActivity to edit it. The first
 * entry of answerList fills in the starting text. The editor returns the new text under request
 * code 1. onResume switches between an empty prompt and the answer view depending on whether the
 * text is empty.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.MultiLineTextInputActivity;
import com.fensatro.hdclass.common.util.StringUtils;

public class TextAnswerFragment extends BaseAnswerFragment {

    private LinearLayout answerEmptyLayout;
    private Button doButton;
    private TextView answerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_text_answer, container, false);
        answerEmptyLayout = rootView.findViewById(R.id.layout_empty);
        doButton = rootView.findViewById(R.id.btn_do);
        doButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    // The empty-state button and the answer text open the same editor, and both
                    // pass the current text so editing continues from it.
                    MultiLineTextInputActivity.start(TextAnswerFragment.this, 1,
                            R.string.my_homework, answerView.getText().toString(), 500);
                }
            }
        });
        answerView = rootView.findViewById(R.id.tv_answer);
        // Only the first answer is shown, and its answerUrl field holds the text itself.
        if (answerList != null && answerList.size() > 0) {
            //文字答案
            answerView.setText(answerList.get(0).answerUrl);
        }
        answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    MultiLineTextInputActivity.start(TextAnswerFragment.this, 1,
                            R.string.my_homework, answerView.getText().toString(), 500);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to MultiLineTextInputActivity.start; a canceled
        // edit leaves the text unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String answer = data.getStringExtra("extra_input");
            // Blank input is stored as an empty string, so updateAnswerView later treats it as no
            // answer.
            answerView.setText(StringUtils.isBlank(answer) ? "" : answer);
            // Visibility is not recomputed here. updateAnswerView runs from onResume().
            notifyAnswerSigned(true);
        }
    }

    /**
     * 根据答案状态更新视图
     */
    private void updateAnswerView() {
        if (editable) {
            // Emptiness is read from the view's text, because the view is the only place the
            // answer is kept.
            boolean isEmpty = StringUtils.isEmpty(answerView.getText().toString());
            answerEmptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            answerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            // notifyEditable gets true only when there is text; read-only mode shows the answer
            // view and sends nothing.
            notifyEditable(!isEmpty);
        } else {
            answerEmptyLayout.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAnswerView();
    }
}
