/*
 * Shows one homework message: the sender's name in a role-based color, a formatted time, the text
 * and a message count. The message arrives as a Parcelable argument set by newInstance and is
 * bound in onCreateView. bindMessage can be called again later to show other values in the same
 * views. A tap on the message area is passed to the host activity when that activity implements
 * MessageClickListener.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.BaseFragment;
import com.fensatro.hdclass.common.ui.model.HomeworkMessage;
import com.fensatro.hdclass.common.util.DateUtils;

public class MessageFragment extends BaseFragment {

    public static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * The host activity implements this to receive taps on the message area.
     */
    public interface MessageClickListener {
        void onMessageClick();
    }

    private HomeworkMessage message;
    private LinearLayout messageLayout;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private TextView countView;

    /**
     * Create instances here, because onCreateView reads the message back under this same argument
     * key.
     */
    public static MessageFragment newInstance(HomeworkMessage message) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_homework_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_message, container, false);
        message = getArguments().getParcelable("arg_homework_message");
        messageLayout = rootView.findViewById(R.id.layout_message);
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host activity does not implement MessageClickListener, the cast fails and
                // the tap is ignored.
                try {
                    MessageClickListener listener = (MessageClickListener) getActivity();
                    listener.onMessageClick();
                } catch (ClassCastException e) {
                    //ignore
                }
            }
        });
        nameView = rootView.findViewById(R.id.tv_name);
        timeView = rootView.findViewById(R.id.tv_time);
        contentView = rootView.findViewById(R.id.tv_content);
        countView = rootView.findViewById(R.id.tv_message_count);

        // Precondition: role and time must be non-null, and time must be a decimal number
        // string. Otherwise bindMessage throws.
        bindMessage(message.name, message.role, message.time, message.content, message.count);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes to the views found in onCreateView, so it must not run before them; it also makes the
     * message area visible each time.
     */
    public void bindMessage(String name, String role, String time, String messageContent, String count) {
        messageLayout.setVisibility(View.VISIBLE);
        nameView.setText(name);
        // Roles other than "1" and "0" keep the layout's default name color.
        if (role.equals("1")) {
            nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
        } else if (role.equals("0")) {
            nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        }
        timeView.setText(DateUtils.formatTime(Long.parseLong(time), DateUtils.DATE_TIME_FORMAT));
        contentView.setText(messageContent);
        // count is put into the format string as given, with no number parsing.
        countView.setText(getString(R.string.format_homework_message_count, count));
    }
}
