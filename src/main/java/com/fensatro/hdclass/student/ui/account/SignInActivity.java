/*
 * Signs a student in with username and password, then loads their profile and opens the main
 * screen. The sign-in button checks both fields. It then chains login and studentInfo into one
 * stream that yields a StudentInfoBean carrying the login token. That bean is stored app-wide, and
 * the username is saved so the field can be filled in next time. signInRequest blocks overlapping
 * attempts, and cancelSignIn disposes it when progress is cancelled or the screen stops. The
 * screen also runs an update checker tied to its lifecycle and opens service settings whenever no
 * API client is configured.
 */
package com.fensatro.hdclass.student.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.PasswordEncryptor;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.api.LoginResponse;
import com.fensatro.hdclass.student.api.StudentInfoResponse;
import com.fensatro.hdclass.student.data.UserSession;
import com.fensatro.hdclass.student.ui.MainActivity;
import com.fensatro.hdclass.student.ui.UpdateChecker;
import com.fensatro.hdclass.student.ui.settings.ServiceSettingsActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SignInActivity extends ToolbarActivity {
    private Button settingsButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button signInButton;
    private TextView retrievePasswordView;

    /**
     * The running sign-in chain. When it is null or disposed, a new attempt may start.
     */
    private Disposable signInRequest;

    private UpdateChecker updateChecker;

    public static void start(final Context context) {
        final Intent intent = new Intent(context, SignInActivity.class);
        // The flags clear the existing task, so this screen becomes the only one in it, and Back
        // cannot return to screens opened before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void cancelSignIn() {
        dismissProgress();
        RxSchedulers.dispose(signInRequest);

        signInRequest = null;
    }

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();

        cancelSignIn();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        settingsButton = findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ServiceSettingsActivity.start(SignInActivity.this, false);
            }
        });

        usernameInput = findViewById(R.id.et_username);
        // Fills in the username saved by the last successful sign-in.
        final String username = UserSession.getUserName(this);
        if (!StringUtils.isBlank(username)) {
            usernameInput.setText(username);
        }
        passwordInput = findViewById(R.id.et_password);

        signInButton = findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String username = usernameInput.getText().toString();
                if (StringUtils.isBlank(username)) {
                    ToastUtils.makeToast(SignInActivity.this, R.string.hint_input_username);
                    return;
                }

                final String password = passwordInput.getText().toString();
                if (StringUtils.isBlank(password)) {
                    ToastUtils.makeToast(SignInActivity.this, R.string.hint_input_password);
                    return;
                }

                final ApiClient client = ApiErrorHandler.getApiClient(SignInActivity.this);
                // Only one attempt runs at a time. Taps while the chain is running are ignored.
                if (client != null && RxSchedulers.isDisposed(signInRequest)) {
                    // Log in, then load the student profile with the returned token
                    signInRequest = client.login(username, PasswordEncryptor.encrypt(password))
                            .flatMap(new Function<LoginResponse, ObservableSource<StudentInfoResponse>>() {
                                @Override
                                public ObservableSource<StudentInfoResponse> apply(final LoginResponse parsed) {
                                    // A failed login becomes a stream error, so studentInfo is
                                    // never called and the error consumer handles the failure.
                                    return parsed.isSuccess()
                                            ? client.studentInfo(parsed.token, parsed.studentId)
                                            : Observable.error(parsed.getException());
                                }
                            }, new BiFunction<LoginResponse, StudentInfoResponse, StudentInfoBean>() {
                                // flatMap's result selector pairs the login response with its
                                // profile response. Throwing here ends the stream in the error
                                // consumer.
                                @Override
                                public StudentInfoBean apply(final LoginResponse loginResponse, final StudentInfoResponse infoResponse) throws ApiException {
                                    if (!infoResponse.isSuccess()) {
                                        throw infoResponse.getException();
                                    }

                                    // The login token is copied onto the profile so later calls
                                    // that read App.getUserInfo(), such as modifyAvatar and
                                    // modifyPassword, can send it.
                                    final StudentInfoBean info = infoResponse.info;
                                    info.token = loginResponse.token;
                                    return info;
                                }
                            })
                            .compose(RxSchedulers.applySchedulers())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) {
                                    showProgress();
                                }
                            })
                            .subscribe(new Consumer<StudentInfoBean>() {
                                @Override
                                public void accept(StudentInfoBean parsed) {
                                    // The progress dialog stays up on success. cancelSignIn in
                                    // onStop hides it once this screen stops.
                                    App.setUserInfo(parsed);

                                    UserSession.saveUserName(SignInActivity.this, username);

                                    MainActivity.start(SignInActivity.this);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(final Throwable throwable) {
                                    dismissProgress();
                                    // Clearing the handle lets the user tap sign-in again after an
                                    // error.
                                    signInRequest = null;
                                    ApiErrorHandler.handleError(SignInActivity.this, throwable);
                                }
                            }, new Action() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    signInRequest = null;
                                }
                            });
                }
            }
        });

        retrievePasswordView = findViewById(R.id.tv_retrieve_password);
        retrievePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                RetrievePasswordActivity.start(SignInActivity.this);
            }
        });

        updateChecker = UpdateChecker.create(this);
        // Gives the checker the saved bundle. The onPause and onDestroy calls below keep the
        // checker tied to this screen's lifecycle.
        updateChecker.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The check is needed because updateChecker is assigned only at the end of onCreate.
        if (updateChecker != null) {
            updateChecker.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (updateChecker != null) {
            updateChecker.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so coming back from settings with no service configured opens
        // settings again.
        if (App.getApiClient() == null) {
            ServiceSettingsActivity.start(this, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping disposes the sign-in chain and hides progress, including a dialog left showing
        // after MainActivity starts.
        cancelSignIn();
    }
}
