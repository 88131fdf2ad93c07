/*
 * Lets a student raise a hand during a class hands-up round. The service's hands-up state
 * (PREPARE, START, ANNOUNCING) and the local submitted flag together decide the button's icon,
 * text, color and whether it can be tapped. Tapping sends one request; completion marks the hand
 * as raised and an error clears it, and both redraw the button. The screen finishes when hands-up
 * is no longer active, the state is unknown, the round is reset or the service disconnects. A
 * running request is cancelled on stop, on progress cancel and on exit.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fensatro.hdclass.api.quiz.Handsup;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class HandsupActivity extends BaseClassActivity {

    private Button handsupButton;
    /**
     * True once this student's hand-up request has completed; it is saved across re-creation and
     * reset when a new round enters PREPARE.
     */
    private boolean submitted;
    private Disposable submitSubscription;

    private boolean isHandsupAvailable() {
        return classService != null && classService.isHandsupActive();
    }

    private void exitHandsup() {
        cancelHandsup();
        finish();
    }

    /**
     * Every service or session change comes through here, so this method is also the exit path: an
     * inactive hands-up or an unlisted state finishes the screen.
     */
    private void updateHandsupButton() {
        if (!isHandsupAvailable()) {
            exitHandsup();
        } else {
            switch (classService.getHandsupState()) {
                // PREPARE clears submitted, so a raise from the previous round does not carry over
                // into the next START.
                case PREPARE:
                    submitted = false;
                    handsupButton.setEnabled(false);
                    handsupButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_handsup_disabled, 0, 0);
                    handsupButton.setText(R.string.prepare_handsup);
                    handsupButton.setTextColor(ContextCompat.getColor(this, R.color.dark));
                    break;

                // Tappable only before submitting; after a successful raise the button stays
                // disabled with the success icon, text and orange color.
                case START:
                    handsupButton.setEnabled(!submitted);
                    handsupButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            submitted ? R.drawable.ic_handsup_success : R.drawable.ic_handsup_normal, 0, 0);
                    handsupButton.setText(submitted ? R.string.handsup_success : R.string.click_to_handsup);
                    handsupButton.setTextColor(ContextCompat.getColor(this, submitted ? R.color.orange : R.color.dark));
                    break;

                // Always disabled; a submitted student sees the success look and others see the
                // announcing text.
                case ANNOUNCING:
                    handsupButton.setEnabled(false);
                    handsupButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            submitted ? R.drawable.ic_handsup_success : R.drawable.ic_handsup_disabled, 0, 0);
                    handsupButton.setText(submitted ? R.string.handsup_success : R.string.handsup_announcing);
                    handsupButton.setTextColor(ContextCompat.getColor(this, submitted ? R.color.orange : R.color.dark));
                    break;

                default:
                    exitHandsup();
                    break;
            }
        }
    }

    private void submitHandsup() {
        if (isHandsupAvailable()) {
            StudentApi api = getClassApi();
            // Only one hand-up request at a time; repeated taps while it runs start nothing.
            if (api != null && RxSchedulers.isDisposed(submitSubscription)) {
                submitSubscription = api.sendHandsup()
                        .compose(RxSchedulers.applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                showProgress();
                            }
                        })
                        .subscribe(new Consumer<Handsup.HandsupResp>() {
                            // The response body is not used; the hand counts as raised only when
                            // the stream completes without error.
                            @Override
                            public void accept(Handsup.HandsupResp resp) throws Exception {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissProgress();
                                // An error leaves submitted false, so the button becomes tappable
                                // again and the student can retry.
                                setSubmitted(false);
                                submitSubscription = null;
                                ApiErrors.handleError(HandsupActivity.this, throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                dismissProgress();
                                setSubmitted(true);
                                submitSubscription = null;
                            }
                        });
            }
        }
    }

    /**
     * Also dismisses the progress dialog, since a disposed request never reaches the callbacks
     * that would dismiss it.
     */
    private void cancelHandsup() {
        dismissProgress();
        RxSchedulers.dispose(submitSubscription);
        submitSubscription = null;
    }

    /**
     * SINGLE_TOP sends a repeat start to the open screen through onNewIntent instead of stacking a
     * second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HandsupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        updateHandsupButton();
    }

    @Override
    protected void onServiceBound(ClassService service) {
        updateHandsupButton();
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo session) {
        updateHandsupButton();
    }

    /**
     * Dismissing the progress dialog drops the request in flight, which leaves submitted
     * unchanged.
     */
    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();
        cancelHandsup();
    }

    @Override
    protected void onHandsupReset() {
        super.onHandsupReset();
        exitHandsup();
    }

    @Override
    protected void onClassServiceDisconnected() {
        exitHandsup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handsup);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            enableBackPressGuard();
            // Restores submitted so a rotation after a successful raise keeps the success look.
            if (savedInstanceState != null) {
                submitted = savedInstanceState.getBoolean("key_submitted", false);
            }

            handsupButton = findViewById(R.id.btn_handsup);
            handsupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!submitted) {
                        submitHandsup();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            finish();
        } else {
            // A repeat start only redraws the button, and only once a service is bound, since
            // updateHandsupButton reads its state.
            if (classService != null) {
                updateHandsupButton();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_close:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_submitted", submitted);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels any running request, so a hand-up never completes while the screen is
        // not visible.
        cancelHandsup();
    }
}
