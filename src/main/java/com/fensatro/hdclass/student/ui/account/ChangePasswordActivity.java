/*
 * Lets a signed-in student change their password, then signs them out. Tapping the OK menu item
 * reads the three fields. validateInput checks them in a fixed order and shows one toast for the
 * first failure, and only valid input is encrypted and sent by submitPasswordChange. The request
 * handle is shared with cancelRequest, which runs when the progress dialog is cancelled or the
 * screen stops. While a request is still running, a second submit is ignored. On success the
 * session is signed out and the screen closes.
 */
package com.fensatro.hdclass.student.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.api.ApiResponse;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.PasswordEncryptor;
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

public class ChangePasswordActivity extends ToolbarActivity {
    private EditText passwordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * The running request. It is cleared on error, on completion and on cancel, so the next submit
     * can start.
     */
    private Disposable request;

    public static void start(final Context context) {
        final Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    private void submitPasswordChange(final String oldPassword, final String newPassword) {
        final ApiClient client = ApiErrorHandler.getApiClient(this);
        // Skips the call when there is no API client or a request is still running, so a double
        // tap on OK sends only one request.
        if (client != null && RxSchedulers.isDisposed(request)) {
            final StudentInfoBean userInfo = App.getUserInfo();
            if (UserSession.isValidUser(userInfo)) {
                request = client.modifyPassword(userInfo.token, userInfo.studentId, oldPassword, newPassword)
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                showProgress();
                            }
                        })
                        .subscribe(new Consumer<ApiResponse>() {
                            @Override
                            public void accept(final ApiResponse parsed) throws ApiException {
                                if (!parsed.isSuccess()) {
                                    // Thrown from the success consumer, this reaches the error
                                    // consumer below, which hides the progress dialog and reports
                                    // the error.
                                    throw parsed.getException();
                                }
                                // No dismissProgress here, because finish() leads to onStop, which
                                // runs cancelRequest.
                                UserSession.signOut(ChangePasswordActivity.this);
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable) {
                                dismissProgress();
                                request = null;
                                ApiErrorHandler.handleError(ChangePasswordActivity.this, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                dismissProgress();
                                request = null;
                            }
                        });
            }
        }
    }

    /**
     * Returns true only when every check passes. The checks run in order, and the first failure
     * shows its toast and stops. For example, with old "abc123", new "abc12" and matching confirm,
     * a value that passes the alphanumeric check still fails the length check, because 5 is below
     * 6.
     */
    private boolean validateInput(final String oldPassword, final String newPassword, final String confirmPassword) {
        boolean ok = false;

        if (StringUtils.isBlank(oldPassword) || StringUtils.isBlank(newPassword) || StringUtils.isBlank(confirmPassword)) {
            // Blank fields and the later format and length checks all use the same message.
            ToastUtils.makeToast(ChangePasswordActivity.this, R.string.message_valid_password);
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtils.makeToast(ChangePasswordActivity.this, R.string.message_different_confirm_password);
        } else if (oldPassword.equals(newPassword)) {
            ToastUtils.makeToast(ChangePasswordActivity.this, R.string.message_same_new_password);
        } else if (!StringUtils.isAlphanumeric(newPassword)) {
            ToastUtils.makeToast(ChangePasswordActivity.this, R.string.message_valid_password);
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {
            ToastUtils.makeToast(ChangePasswordActivity.this, R.string.message_valid_password);
        } else {
            ok = true;
        }

        return ok;
    }

    private void cancelRequest() {
        // Hides a dialog left showing by the success path as well as by a cancel.
        dismissProgress();
        RxSchedulers.dispose(request);

        request = null;
    }

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();

        cancelRequest();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        enableHomeAsUp();

        passwordInput = findViewById(R.id.et_password);
        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.ok, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_ok:
                final String oldPassword = passwordInput.getText().toString();
                final String newPassword = newPasswordInput.getText().toString();
                final String confirmPassword = confirmPasswordInput.getText().toString();
                // Only the encrypted forms of the old and new passwords go to the API. The
                // confirmation field is compared only here.
                if (validateInput(oldPassword, newPassword, confirmPassword)) {
                    // 提交修改
                    submitPasswordChange(PasswordEncryptor.encrypt(oldPassword), PasswordEncryptor.encrypt(newPassword));
                }
                break;
            default:
                // Other items are handed to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping disposes any pending request, so its result is dropped instead of reaching a
        // stopped screen.
        cancelRequest();
    }
}
