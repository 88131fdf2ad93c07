/*
 * Collects a reply to one homework answer, posts it with sendAnswer and closes the screen once the
 * server accepts it. An input filter caps the text at maxLength characters, and a counter is
 * updated after each edit. The send menu item checks for blank text before calling sendReply, and
 * request keeps a second send from starting while one is live.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.api.ApiResponse;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ReplyMessageInputActivity extends ToolbarActivity {
    private static final String EXTRA_ANSWER_ID = "extra_answer_id";

    private EditText inputView;
    private TextView limitView;

    private String answerId;
    /**
     * Used for both the LengthFilter and the counter text, so the cap and the shown limit stay
     * equal; for example, 37 typed characters fill text_input_count with 37 and 200.
     */
    private int maxLength = 200;

    private Disposable request;

    public static void start(Context context, String answerId) {
        Intent intent = new Intent(context, ReplyMessageInputActivity.class);
        intent.putExtra(EXTRA_ANSWER_ID, answerId);
        context.startActivity(intent);
    }

    private void sendReply(String content) {
        ApiClient apiClient = ApiErrorHandler.getApiClient(this);
        // Returns while a send is live, so tapping send twice posts once.
        if ((apiClient == null) || (!RxSchedulers.isDisposed(request))) return;

        StudentInfoBean userInfo = App.getUserInfo();
        if (!UserSession.isValidUser(userInfo)) return;

        request = apiClient.sendAnswer(userInfo.token,
                answerId,
                userInfo.studentId,
                content)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showLoading();
                    }
                })
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws ApiException {
                        // Failure is thrown so RxJava routes it to the error consumer; on success
                        // finish returns to the message list, which reloads in its onResume.
                        if (!response.isSuccess()) throw response.getException();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Clearing request lets the student send again after an error.
                        hideLoading();
                        request = null;

                        ApiErrorHandler.handleError(ReplyMessageInputActivity.this, throwable);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message_input);

        Intent intent = getIntent();
        if (intent == null) finish();
        else {
            answerId = intent.getStringExtra(EXTRA_ANSWER_ID);
            enableHomeAsUp();
            setTitle(R.string.reply_message);

            inputView = findViewById(R.id.et_input);
            // LengthFilter keeps the text at most maxLength characters long, cutting pasted text
            // to fit.
            inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // limitView is assigned below, before any edit can fire this callback.
                    limitView.setText(getString(R.string.text_input_count, editable.length(), maxLength));
                }
            });

            limitView = findViewById(R.id.tv_limit);
            // Sets the first counter text, since afterTextChanged runs only on edits.
            limitView.setText(getString(R.string.text_input_count, inputView.length(), maxLength));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A send still in flight is dropped with the screen.
        hideLoading();
        RxSchedulers.dispose(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_send) {
            String input = inputView.getText().toString();
            // Blank input shows a toast and sends nothing; otherwise the text is sent as typed,
            // without trimming.
            if (!StringUtils.isBlank(input)) sendReply(input);
            else ToastUtils.makeToast(this, R.string.message_empty);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
