/*
 * Row widget for one numbered choice question with letter buttons A to H; E to H stay hidden until
 * the student taps the more label. Two maps link each toggle button to its letter and back. bind
 * checks the buttons for a stored answer string, and every check change rebuilds the answer string
 * and reports it to the listener. setMultiple switches between single choice, where checking one
 * button clears the others, and multiple choice.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fensatro.hdclass.student.R;

import java.util.HashMap;
import java.util.Map;

public class SelectionGroupView extends LinearLayoutCompat implements CompoundButton.OnCheckedChangeListener {
    public interface SelectionListener {
        void onSelectionChanged(String selection);

        void onMoreClicked();
    }

    private TextView numberView;

    private ToggleButton toggleA;

    private ToggleButton toggleB;

    private ToggleButton toggleC;

    private ToggleButton toggleD;

    private ToggleButton toggleE;

    private ToggleButton toggleF;

    private ToggleButton toggleG;

    private ToggleButton toggleH;

    private TextView moreView;

    private boolean multiple;

    /**
     * Both maps are filled once in initViews and never change, so they always hold the same eight
     * pairs.
     */
    private Map<ToggleButton, Character> buttonToLetter = new HashMap<>(8);

    private Map<Character, ToggleButton> letterToButton = new HashMap<>(8);
    private SelectionListener listener;

    public SelectionGroupView(Context context) {
        this(context, null);
    }

    public SelectionGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectionGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void bindButton(ToggleButton button, char letter) {
        buttonToLetter.put(button, letter);
        letterToButton.put(letter, button);
        button.setOnCheckedChangeListener(this);
    }

    /**
     * An enabled moreView means collapsed, so the guard acts only on a real state change.
     * Expanding hides the label but keeps its space with INVISIBLE and shows E to H. Collapsing
     * removes E to H with GONE and brings the label back.
     */
    private void setMoreExpanded(boolean expanded) {
        if (moreView.isEnabled() == expanded) {
            moreView.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
            moreView.setEnabled(!expanded);

            toggleE.setVisibility(expanded ? View.VISIBLE : View.GONE);
            toggleF.setVisibility(expanded ? View.VISIBLE : View.GONE);
            toggleG.setVisibility(expanded ? View.VISIBLE : View.GONE);
            toggleH.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_selection_group, this);
        numberView = findViewById(R.id.tv_number);

        toggleA = findViewById(R.id.tb_a);
        bindButton(toggleA, 'A');
        toggleB = findViewById(R.id.tb_b);
        bindButton(toggleB, 'B');
        toggleC = findViewById(R.id.tb_c);
        bindButton(toggleC, 'C');
        toggleD = findViewById(R.id.tb_d);
        bindButton(toggleD, 'D');
        toggleE = findViewById(R.id.tb_e);
        bindButton(toggleE, 'E');
        toggleF = findViewById(R.id.tb_f);
        bindButton(toggleF, 'F');
        toggleG = findViewById(R.id.tb_g);
        bindButton(toggleG, 'G');
        toggleH = findViewById(R.id.tb_h);
        bindButton(toggleH, 'H');

        moreView = findViewById(R.id.tv_more);
        // Tapping more expands the row and disables the label, so it fires at most once until a
        // collapse; the listener is then told.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoreExpanded(true);

                if (null != listener) {
                    listener.onMoreClicked();
                }
            }
        });
    }

    /**
     * Clears all eight buttons, then checks the button for each known letter in values; other
     * characters and null are ignored. Since setChecked fires onCheckedChanged for each button
     * whose state flips, binding also reports selections to the listener.
     */
    private void setValues(String values) {
        for (Map.Entry<ToggleButton, Character> entry : buttonToLetter.entrySet()) {
            entry.getKey().setChecked(false);
        }

        if (null != values) {
            for (char c : values.toCharArray()) {
                ToggleButton button = letterToButton.get(c);
                if (null != button) {
                    button.setChecked(true);
                }
            }
        }
    }

    /**
     * The multiple argument here only decides whether E to H are expanded; single or multiple
     * selection behavior is set separately by setMultiple.
     */
    public void bind(int number, String selection, boolean multiple) {
        numberView.setText(String.valueOf(number));
        setValues(selection);
        setMoreExpanded(multiple);
    }

    /**
     * In multiple mode the result is every checked letter, in the map's iteration order rather
     * than alphabetical order. In single mode a check yields just that letter and unchecks the
     * rest, while an uncheck yields an empty string. Each forced uncheck re-enters this method
     * first, so checking C while B is checked reports "" for B and then "C".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<ToggleButton, Character> entry : buttonToLetter.entrySet()) {
            ToggleButton button = entry.getKey();
            char letter = entry.getValue();

            if (multiple) {
                // 多选
                if (button.isChecked()) {
                    sb.append(letter);
                }
            } else {
                // 单选
                if (isChecked) {
                    // 取消其它选项
                    if (button == buttonView) {
                        sb.append(letter);
                    } else if (button.isChecked()) {
                        button.setChecked(false);
                    }
                }
            }
        }

        String next = sb.toString();
        if (null != listener) {
            listener.onSelectionChanged(next);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Only updates the mode flag and the button backgrounds; the buttons that are currently
     * checked stay as they are.
     */
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
        int resId = multiple ? R.drawable.btn_multiple_choice : R.drawable.btn_choice;
        for (Map.Entry<ToggleButton, Character> entry : buttonToLetter.entrySet()) {
            entry.getKey().setBackgroundResource(resId);
        }
    }

    public void setSelectable(boolean selectable) {
        for (Map.Entry<ToggleButton, Character> entry : buttonToLetter.entrySet()) {
            entry.getKey().setEnabled(selectable);
        }
    }
}
