/*
 * Shows a homework message panel with two states. When the content is empty, the hint and the add
 * button are shown; otherwise the "me" label and the content are shown. Tapping the add button or
 * the content opens MultiLineTextInputActivity with request code 1, prefilled with the current
 * text. The returned text is put in contentView, passed to the host activity if it implements
 * MessageInputListener, and the visibility is worked out again. The role argument picks the hint
 * text.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.BaseFragment;
import com.fensatro.hdclass.common.ui.MultiLineTextInputActivity;
import com.fensatro.hdclass.common.util.StringUtils;

public class EmptyMessageFragment extends BaseFragment {
    public static final String TAG = EmptyMessageFragment.class.getSimpleName();

    private TextView hintView;

    private Button addButton;

    private TextView meView;
    private TextView contentView;

    /**
     * Only empty text counts as empty here; blank input has already been turned into "" in
     * onActivityResult.
     */
    private void updateVisibility() {
        boolean empty = StringUtils.isEmpty(contentView.getText().toString());
        hintView.setVisibility(empty ? View.VISIBLE : View.GONE);
        addButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        meView.setVisibility(empty ? View.GONE : View.VISIBLE);
        contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * The current content is passed in so the input screen opens with the text being edited.
     */
    private void openInput() {
        MultiLineTextInputActivity.startForResult(this,
                1,
                R.string.my_homework_message,
                contentView.getText().toString(),
                200);
    }

    public static EmptyMessageFragment newInstance(int role) {
        Bundle args = new Bundle();
        args.putInt("arg_role", role);

        EmptyMessageFragment fragment = new EmptyMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_empty_message, container, false);

        Bundle args = getArguments();
        int role = args.getInt("arg_role");

        hintView = view.findViewById(R.id.tv_hint);
        // Role 0 gets the student hint and role 1 the teacher hint. Any other value keeps the hint
        // text from the layout.
        if (role == 0) {//学生
            hintView.setText(getString(R.string.hint_student_add_homework_message));
        } else if (role == 1) {//教师
            hintView.setText(getString(R.string.hint_teacher_add_homework_message));
        }

        addButton = view.findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput();
            }
        });

        meView = view.findViewById(R.id.tv_me);
        contentView = view.findViewById(R.id.tv_content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput();
            }
        });

        // Called after all four views are found; with no content yet, it starts in the
        // hint-and-add state.
        updateVisibility();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("extra_input");
            // Blank input clears the view, but the listener below receives content unchanged,
            // whitespace or null included.
            contentView.setText(StringUtils.isBlank(content) ? "" : content);
            try {
                // A host activity that does not implement MessageInputListener is skipped through
                // the caught ClassCastException.
                MessageInputListener listener = (MessageInputListener) getActivity();
                listener.onContentChanged(content);
            } catch (ClassCastException e) {
            }
            // This runs after the text changes, so the panel swaps between the hint and the
            // content state.
            updateVisibility();
        }
    }

    public interface MessageInputListener {
        void onContentChanged(String content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
