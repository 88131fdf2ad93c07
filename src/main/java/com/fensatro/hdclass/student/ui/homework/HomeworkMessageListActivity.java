/*
 * Loads the replies on one homework answer, lists them and puts their count in the title.
 * loadMessages runs on each onResume and cancelLoad on each onStop, so coming back from the reply
 * screen loads the list again. The answerId extra from start is used both for loading and for
 * opening the reply screen. On leaving by Back or Up, the count and the last loaded message go
 * back to the caller as the result when any were loaded.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.api.MsgListResponse;
import com.fensatro.hdclass.student.bean.MessageBean;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 查看作业的回复列表
 */

public class HomeworkMessageListActivity extends ToolbarActivity {
    private static final String EXTRA_ANSWER_ID = "extra_answer_id";
    private static final String EXTRA_MESSAGE_COUNT = "extra_message_count";
    /**
     * Result key for the last loaded MessageBean; EXTRA_MESSAGE_COUNT serves both as an incoming
     * extra and as a result key.
     */
    private static final String EXTRA_HOMEWORK_MESSAGE = "extra_homework_message";

    private ListView messageListView;
    private TextView replyButton;

    private String answerId;
    /**
     * Null until the first load succeeds; Back and Up test it before building a result.
     */
    private ArrayList<MessageBean> messages;

    private MessageAdapter messageAdapter;

    private Disposable request;

    /**
     * Keeps a row's three text views in the row tag so a recycled row reuses them.
     */
    private static class MessageViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
    }

    private class MessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MessageAdapter() { inflater = LayoutInflater.from(HomeworkMessageListActivity.this); }

        @Override
        public int getCount() { return messages == null ? 0 : messages.size(); }

        @Override
        public Object getItem(int position) { return messages.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MessageViewHolder holder;
            if (view == null) {
                holder = new MessageViewHolder();
                view = inflater.inflate(R.layout.list_item_homework_message, viewGroup, false);
                holder.nameView = view.findViewById(R.id.tv_name);
                holder.timeView = view.findViewById(R.id.tv_time);
                holder.contentView = view.findViewById(R.id.tv_content);
                view.setTag(holder);
            } else { holder = (MessageViewHolder) view.getTag(); }

            MessageBean messageBean = messages.get(position);
            if (messageBean != null) {
                holder.nameView.setText(messageBean.userName);
                // The sender's role code sets the name color, "1" orange and "0" green; roleType
                // must be non-null because equals is called on it.
                if (messageBean.roleType.equals("1")) {
                    holder.nameView.setTextColor(ContextCompat.getColor(HomeworkMessageListActivity.this, R.color.orange));
                } else if (messageBean.roleType.equals("0")) {
                    holder.nameView.setTextColor(ContextCompat.getColor(HomeworkMessageListActivity.this, R.color.green));
                }
                // createTime must parse as a long, or Long.parseLong throws.
                holder.timeView.setText(DateUtils.format(Long.parseLong(messageBean.createTime), DateUtils.FORMAT_DATE_TIME));
                holder.contentView.setText(messageBean.content);
            }

            return view;
        }
    }

    /**
     * Started for a result so the caller receives the count and last message set in onBackPressed
     * or the Up handler; the caller's requestCode identifies that result.
     */
    public static void start(Activity activity, String answerId, String messageCount, int requestCode) {
        Intent intent = new Intent(activity, HomeworkMessageListActivity.class);
        intent.putExtra(EXTRA_ANSWER_ID, answerId);
        intent.putExtra(EXTRA_MESSAGE_COUNT, messageCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the loading view as well, since a disposed call never reaches the callbacks that would
     * hide it.
     */
    private void cancelLoad() {
        hideLoading();
        RxSchedulers.dispose(request);
        request = null;
    }

    private void loadMessages() {
        ApiClient apiClient = ApiErrorHandler.getApiClient(this);
        // Returns while a load is live, so a repeated onResume does not stack calls.
        if ((apiClient == null) || (!RxSchedulers.isDisposed(request))) return;

        StudentInfoBean userInfo = App.getUserInfo();
        if (!UserSession.isValidUser(userInfo)) return;

        // Fetches the list in one call with "0" and "200"; no further pages are requested.
        request = apiClient.msgIndex(userInfo.token, answerId,
                userInfo.studentId,
                "0",
                "200")
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showLoading();
                    }
                })
                .subscribe(new Consumer<MsgListResponse>() {
                    @Override
                    public void accept(MsgListResponse response) throws ApiException {
                        if (!response.isSuccess()) throw response.getException();
                        messages = response.msgList;
                        // The title count comes from the returned list; for example, 3 messages
                        // fill the format string with "3".
                        setTitle(getString(R.string.format_homework_message_count, String.valueOf(messages.size())));
                        messageAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Error and completion both hide the loading view and clear request so the
                        // next onResume can load again.
                        hideLoading();
                        request = null;

                        ApiErrorHandler.handleError(HomeworkMessageListActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        hideLoading();
                        request = null;
                    }
                });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelLoad();
    }

    @Override
    public void onBackPressed() {
        // 只有已加载到留言时才返回最新一条
        if (messages != null && !messages.isEmpty()) {
            // The result carries the size as a string and the list's last element; when nothing
            // loaded, no result is set and the caller gets RESULT_CANCELED.
            Intent data = new Intent();
            MessageBean latestMessage = messages.get(messages.size() - 1);
            data.putExtra(EXTRA_MESSAGE_COUNT, String.valueOf(messages.size()));
            data.putExtra(EXTRA_HOMEWORK_MESSAGE, latestMessage);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_message_list);

        Intent intent = getIntent();
        // Without an intent there is no answerId, so the screen closes before any views are set
        // up.
        if (intent == null) finish();
        else {
            answerId = intent.getStringExtra(EXTRA_ANSWER_ID);

            enableHomeAsUp();

            messageListView = findViewById(R.id.lv_message_list);
            messageAdapter = new MessageAdapter();
            messageListView.setAdapter(messageAdapter);

            replyButton = findViewById(R.id.tv_reply);
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reply screen starts without a result; the new message shows because
                    // onResume reloads the list on return.
                    ReplyMessageInputActivity.start(HomeworkMessageListActivity.this, answerId);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Same result as onBackPressed, built here because Up calls finish directly and does
            // not pass through onBackPressed.
            if (messages != null && !messages.isEmpty()) {
                Intent data = new Intent();
                MessageBean latestMessage = messages.get(messages.size() - 1);
                data.putExtra(EXTRA_MESSAGE_COUNT, String.valueOf(messages.size()));
                data.putExtra(EXTRA_HOMEWORK_MESSAGE, latestMessage);
                setResult(RESULT_OK, data);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the load on stop pairs with the reload in onResume.
        cancelLoad();
    }
}
