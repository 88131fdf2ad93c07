/*
 * Row widget for one numbered true/false question with two mutually exclusive toggle buttons.
 * Answers travel as strings: true is "1", false is "0", and no choice is empty. bind shows a
 * stored answer, and each toggle reports its change to the listener.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fensatro.hdclass.student.R;

public class TrueFalseGroupView extends LinearLayoutCompat {
    public interface AnswerChangeListener {
        void onChoiceChanged(String choice);
    }
    private TextView numberView;

    private ToggleButton falseButton;

    private ToggleButton trueButton;

    private AnswerChangeListener listener;

    public TrueFalseGroupView(Context context) {
        this(context, null);
    }

    public TrueFalseGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrueFalseGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_true_false_group, this);

        numberView = findViewById(R.id.tv_number);
        trueButton = findViewById(R.id.tb_true);
        // Checking true first unchecks false, whose own callback reports "" before this one
        // reports "1", so the last value the listener sees is the current answer.
        trueButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 取消连选
                if (isChecked && falseButton.isChecked()) {
                    falseButton.setChecked(false);
                }

                if (null != listener) {
                    listener.onChoiceChanged(isChecked ? "1" : "");
                }
            }
        });
        falseButton = findViewById(R.id.tb_false);
        // Mirrors the true button: checking false clears true, which reports "" before this
        // reports "0".
        falseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 取消连选
                if (isChecked && trueButton.isChecked()) {
                    trueButton.setChecked(false);
                }

                if (null != listener) {
                    listener.onChoiceChanged(isChecked ? "0" : "");
                }
            }
        });
    }

    /**
     * Anything other than "1" or "0", including null, clears both buttons. The setChecked calls
     * fire the button callbacks whenever a state changes, so binding also notifies the listener.
     */
    public void bind(int number, String answer) {
        numberView.setText(String.valueOf(number));

        if ("1".equals(answer)) {
            trueButton.setChecked(true);
            falseButton.setChecked(false);
        } else if ("0".equals(answer)) {
            trueButton.setChecked(false);
            falseButton.setChecked(true);
        } else {
            trueButton.setChecked(false);
            falseButton.setChecked(false);
        }
    }

    public void setListener(AnswerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Disabled buttons keep their checked state; only input is blocked.
     */
    public void setSelectable(boolean selectable) {
        trueButton.setEnabled(selectable);
        falseButton.setEnabled(selectable);
    }
}
