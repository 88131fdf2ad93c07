/*
 * Hosts one quiz question for a student during a class session. It parses the start event passed
 * in the intent, titles the screen by question type, and places either a subjective or a standard
 * quiz fragment. Submitting pulls the answers from the fragment, sends them through the class API
 * and then locks the fragment. Saving a note and opening the question image each fetch class info
 * first to get the subject name. Three disposables guard against repeated requests, and the screen
 * closes itself whenever the class service disconnects, the quiz stops, or no quiz is active.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.fensatro.hdclass.api.quiz.Quiz;
import com.fensatro.hdclass.api.quiz.StartQuiz;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.api.user.StudentInfo;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;
import com.fensatro.hdclass.student.clazz.StudentApi;
import com.fensatro.hdclass.student.data.NoteFiles;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.ui.clazz.BaseClassActivity;

import java.util.List;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class QuizActivity extends BaseClassActivity
        implements BaseQuizFragment.QuestionImageListener {
    /**
     * Whether the answers were submitted successfully. It is kept across recreation through
     * onSaveInstanceState and applied with setSubmitted.
     */
    private boolean submitted;
    private BaseQuizFragment fragment;
    private StartQuiz.StartQuizStudentEvent startEvent;

    /**
     * One disposable per kind of request. Null or disposed means idle, and a new request of the
     * same kind is refused while one is live.
     */
    private Disposable saveSubscription;
    private Disposable loadSubscription;
    private Disposable submitSubscription;

    /**
     * Needs an SD card and a class connection. The bitmap is captured from the fragment up front,
     * then the class info request supplies the subject name used as the note category. Inside
     * concatMap the files are written and the bitmap recycled, before the database save whose
     * completion ends the chain.
     */
    private void saveNoteAction() {
        if (!NoteFiles.isSdCardAvailable(this)) {
            return;
        }

        final StudentApi api = getClassApi();
        if (null == api) {
            ToastUtils.makeToast(this, R.string.class_service_disconnected);
            return;
        }

        if (!RxSchedulers.isDisposed(saveSubscription)) {
            // 正在发请求
            return;
        }

        final Bitmap bitmap = fragment.captureBitmap();
        saveSubscription = api.getClassInfo()
                .compose(RxSchedulers.applySchedulers())
                .concatMap(new Function<StudentInfo.GetClassInfoResp, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(StudentInfo.GetClassInfoResp resp) {
                        String title = resp.getSubjectName();
                        StudentInfoBean user = App.getUserInfo();
                        String fileName = NoteFiles.generateFileName();
                        String pagePath = NoteFiles.getNotePath(fileName);
                        String thumbnailPath = NoteFiles.getThumbnailPath(fileName);

                        NoteFiles.saveBitmap(bitmap, pagePath, thumbnailPath);
                        bitmap.recycle();

                        ImageRecord rec = new ImageRecord(fileName, pagePath, thumbnailPath);
                        return DatabaseRx.saveNoteWithCategory(QuizActivity.this, rec, title,
                                user.studentId, 0);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgress();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        // Clearing the field on error and on completion lets the next save pass
                        // the isDisposed check.
                        saveSubscription = null;
                        ApiErrors.handleError(QuizActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        dismissProgress();
                        saveSubscription = null;
                        ToastUtils.makeToast(QuizActivity.this, R.string.note_saved);
                    }
                });
    }

    /**
     * Maps the question type to a title string; any type not listed keeps the generic quiz title.
     */
    private void updateTitle() {
        int titleRes = R.string.quiz;
        switch (startEvent.getQuestionType()) {
            case SINGLE_SELECTION:
                titleRes = R.string.question_single_selection;
                break;
            case MULTIPLE_SELECTION:
                titleRes = R.string.question_multi_selection;
                break;
            case TRUE_FALSE:
                titleRes = R.string.question_true_false;
                break;
            case FILL_IN_THE_BLANK:
                titleRes = R.string.question_fill_in_the_blank;
                break;
            case SUBJECTIVE:
                titleRes = R.string.question_subjective;
                break;
            case TAKE_A_PHOTO:
                titleRes = R.string.question_take_a_photo;
                break;
            case VOICE:
                titleRes = R.string.question_voice;
                break;
        }
        setTitle(titleRes);
    }

    /**
     * True only while classService is non-null and the quiz is active. Submission and the session callbacks
     * below depend on it.
     */
    private boolean isQuizActive() {
        return null != classService && classService.isQuizActive();
    }

    /**
     * Cancels any pending submit or image-info request, which also dismisses the progress dialog,
     * before closing the screen.
     */
    private void finishQuiz() {
        cancelSubmit();
        cancelLoad();
        finish();
    }

    /**
     * An unanswered question can still be submitted, but only after the student confirms the
     * empty-answer dialog.
     */
    private void submitQuiz() {
        if (!isQuizActive()) {
            return;
        }

        if (fragment.isAnswered()) {
            doSubmit();
        } else {
            DialogUtils.showConfirmDialog(this, R.string.submit_with_empty_answer,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSubmit();
                        }
                    });
        }
    }

    /**
     * The chain asks the fragment for its answers and sends them with the quiz id from the start
     * event, showing a toast for each response. Only completion marks the quiz submitted. An error
     * resets submitted to false so the student can try again.
     */
    private void doSubmit() {
        final StudentApi api = getClassApi();
        if (null == api) {
            return;
        }

        if (!RxSchedulers.isDisposed(submitSubscription)) {
            // 正在发请求，忽略点击事件
            return;
        }

        submitSubscription = fragment.getSubmitObservable()
                .flatMap(new Function<List<SubmitQuiz.SubmitQuizReq.Question>, ObservableSource<SubmitQuiz.SubmitQuizResp>>() {
                    @Override
                    public ObservableSource<SubmitQuiz.SubmitQuizResp> apply(List<SubmitQuiz.SubmitQuizReq.Question> questions) {
                        return api.submitQuiz(startEvent.getQuizId(), questions);
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgress();
                    }
                })
                .subscribe(new Consumer<SubmitQuiz.SubmitQuizResp>() {
                    @Override
                    public void accept(SubmitQuiz.SubmitQuizResp submitQuizResp) {
                        // 显示反馈
                        ToastUtils.makeToast(QuizActivity.this, R.string.answer_submitted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        setSubmitted(false);
                        submitSubscription = null;
                        ApiErrors.handleError(QuizActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        dismissProgress();
                        setSubmitted(true);
                        submitSubscription = null;
                    }
                });
    }

    /**
     * A disposed chain delivers no further callbacks, so neither its error nor its completion
     * handler will clear the field; it is cleared here instead.
     */
    private void cancelSubmit() {
        dismissProgress();
        RxSchedulers.dispose(submitSubscription);
        submitSubscription = null;
    }

    private void cancelLoad() {
        dismissProgress();
        RxSchedulers.dispose(loadSubscription);
        loadSubscription = null;
    }

    /**
     * The new-task flag lets this be started from a context that is not an activity. The raw event
     * bytes are parsed again in onCreate.
     */
    public static void start(Context context, byte[] start) {
        Intent intent = new Intent(context, QuizActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_data", start);
        context.startActivity(intent);
    }

    /**
     * Keeps the flag, the fragment's interactivity and the menu in step. A submitted quiz disables
     * input, and invalidating the menu makes onPrepareOptionsMenu retitle the submit item.
     */
    private void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        fragment.setInteractive(!submitted);
        supportInvalidateOptionsMenu();
    }

    /**
     * Once the service is bound, a quiz that is already over closes this screen at once.
     */
    @Override
    protected void onServiceBound(ClassService service) {
        if (!isQuizActive()) {
            finishQuiz();
        }
    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connectionInfo) {
        if (!isQuizActive()) {
            finishQuiz();
        }
    }

    /**
     * Every touch event on the screen is handed to a subjective fragment's whiteboard before
     * normal dispatch, wherever it lands. Other fragment types get nothing extra.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (fragment instanceof SubjectiveQuizFragment) {
            SubjectiveQuizFragment sub = (SubjectiveQuizFragment) fragment;
            sub.onWhiteboardTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Opens the question image in QuestionPreviewActivity after fetching the class's subject name,
     * so a note saved from the preview is filed under the right category.
     */
    @Override
    public void onQuestionImageClick() {
        final StudentApi api = getClassApi();
        if (null == api) {
            // 没有连接课堂
            return;
        }

        if (!RxSchedulers.isDisposed(loadSubscription)) {
            // 正在加载，忽略
            return;
        }

        loadSubscription = api.getClassInfo()
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgress();
                    }
                })
                .subscribe(new Consumer<StudentInfo.GetClassInfoResp>() {
                    @Override
                    public void accept(StudentInfo.GetClassInfoResp resp) {
                        dismissProgress();
                        loadSubscription = null;
                        String subjectName = resp.getSubjectName();
                        QuestionPreviewActivity
                                .start(QuizActivity.this, startEvent.getImageUrl(), subjectName);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        loadSubscription = null;
                        ApiErrors.handleError(QuizActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                    }
                });
    }

    @Override
    protected void onSessionStopped() {
        super.onSessionStopped();

        cancelSubmit();
        cancelLoad();
    }

    /**
     * A missing intent, unparsable bytes or an unrecognized question type closes the screen before
     * any fragment is made. On first creation, SUBJECTIVE gets SubjectiveQuizFragment and every
     * other type gets QuizFragment. After recreation the fragment manager has already restored the
     * fragment, so it is looked up by tag and only the submitted flag is read back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        enableBackPressGuard();

        byte[] startEventBytes;

        // Catching Exception rather than only the protobuf parse error means any failure while
        // reading the extra ends the screen.
        try {
            startEventBytes = intent.getByteArrayExtra("extra_data");
            startEvent = StartQuiz.StartQuizStudentEvent.parseFrom(startEventBytes);
            if (null == startEvent
                    || Quiz.QuestionType.UNRECOGNIZED == startEvent.getQuestionType()) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }

        updateTitle();

        if (null == savedInstanceState) {
            boolean subjective = startEvent.getQuestionType() == Quiz.QuestionType.SUBJECTIVE;
            fragment = subjective ? SubjectiveQuizFragment.newInstance(startEventBytes) :
                    QuizFragment.newInstance(startEventBytes);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, BaseQuizFragment.TAG)
                    .commit();
        } else {
            fragment = (BaseQuizFragment) getSupportFragmentManager().findFragmentByTag(BaseQuizFragment.TAG);
            submitted = savedInstanceState.getBoolean("key_submitted", false);
        }

        // Both a new and a restored fragment get this activity as image-click listener and the
        // current submitted state.
        fragment.setListener(this);
        setSubmitted(submitted);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_quiz, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The submit item doubles as close: once submitted, or when the event disallows submission,
     * tapping it finishes the screen instead of submitting. For example, getCanSubmit() returning
     * false gives the item the close title in onPrepareOptionsMenu, and a tap calls finish().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean result = true;

        switch (id) {
            case R.id.menu_submit:
                if (submitted || !startEvent.getCanSubmit()) {
                    finish();
                } else {
                    submitQuiz();
                }
                break;
            case R.id.menu_save_note:
                saveNoteAction();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_submit);
        if (null != item) {
            boolean showSubmit = !submitted && startEvent.getCanSubmit();
            int titleRes = showSubmit ? R.string.submit : R.string.close;
            item.setTitle(titleRes);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the submitted flag needs saving; the start event is parsed again from the intent and
     * the fragment is restored by the fragment manager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_submitted", submitted);
    }

    /**
     * A submit interrupted here never reaches its completion handler, so submitted keeps its
     * earlier value and the student has to tap again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // 界面不可见时停止所有操作
        cancelSubmit();
        cancelLoad();
    }

    /**
     * Without the class service the quiz cannot continue, so the screen closes.
     */
    @Override
    protected void onClassServiceDisconnected() {
        finishQuiz();
    }

    @Override
    protected void onQuizStopped() {
        super.onQuizStopped();
        // A stopped quiz closes this screen as well.
        finishQuiz();
    }
}
