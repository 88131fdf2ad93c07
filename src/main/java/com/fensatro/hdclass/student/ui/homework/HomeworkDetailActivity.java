/*
 * Shows one homework task and lets the student submit or resubmit an answer to it. The screen
 * shows the subject, the answer type and its limit text, a result badge, the prompt images in a
 * pager, an answer fragment and a message area. The TaskDetailResponse comes in as an intent extra
 * from start and is held in homeworkDetail. The menu, the exit check, the submit path and the
 * message handlers all read that field, and onContentChanged can replace it with a freshly fetched
 * copy. Submitting builds a multipart map from the child fragment inside the answer container and
 * uploads it through ApiClient. Two Rx calls, submitCall and loadCall, each run at most once at a
 * time and are disposed when the progress dialog is cancelled or the activity stops.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.api.ApiResponse;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.FullscreenImageGalleryActivity;
import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.ui.homework.AnswerContainerFragment;
import com.fensatro.hdclass.common.ui.homework.EmptyMessageFragment;
import com.fensatro.hdclass.common.ui.homework.HomeworkVoiceAnswerFragment;
import com.fensatro.hdclass.common.ui.homework.ImageAnswerFragment;
import com.fensatro.hdclass.common.ui.homework.MessageFragment;
import com.fensatro.hdclass.common.ui.homework.VideoAnswerFragment;
import com.fensatro.hdclass.common.ui.model.AnswerLink;
import com.fensatro.hdclass.common.ui.model.HomeworkAnswer;
import com.fensatro.hdclass.common.ui.model.HomeworkMessage;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.DialogUtils;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.common.util.UriUtil;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.api.ApiErrorHandler;
import com.fensatro.hdclass.student.api.SubmitTaskResponse;
import com.fensatro.hdclass.student.api.TaskDetailResponse;
import com.fensatro.hdclass.student.bean.ImageBean;
import com.fensatro.hdclass.student.bean.MessageBean;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.data.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class HomeworkDetailActivity extends ToolbarActivity
        implements EmptyMessageFragment.MessageInputListener,
        MessageFragment.MessageClickListener {
    private EmptyMessageFragment messageHintFragment;
    private AnswerContainerFragment answerFragment;

    /**
     * Status, isBack, answerType, answerList and the last-message fields all come from this
     * object. It is replaced wholesale after a successful onContentChanged, so later checks see
     * the server's new values.
     */
    private TaskDetailResponse homeworkDetail;
    private String taskId;

    /**
     * Each of these two fields is non-null only while its request runs. The completion and error
     * handlers reset it to null, and the guards in submitAnswer and onContentChanged use it to
     * refuse starting a second overlapping call.
     */
    private Disposable submitCall;
    private Disposable loadCall;

    private TextView subjectView;
    private TextView answerTypeView;
    private TextView limitView;

    private TextView resultView;
    private TextView backView;

    private ViewPager imagePager;
    private PageIndicatorView pageIndicator;
    /**
     * Built once in onCreate from homeworkDetail.contentList. It feeds both the pager adapter and
     * the fullscreen gallery.
     */
    private ArrayList<Uri> imageUris;

    private MessageFragment messageFragment;

    /**
     * The extra keys used here must match the ones onCreate reads back. If the detail extra is
     * missing, onCreate leaves the screen's views unbound and does not finish.
     */
    public static void start(Context context, TaskDetailResponse homeworkDetail, String taskId) {
        Intent intent = new Intent(context, HomeworkDetailActivity.class);
        intent.putExtra("extra_detail_info", homeworkDetail);
        intent.putExtra("extra_task_id", taskId);
        context.startActivity(intent);
    }

    /**
     * Renames cropped images by the timestamp embedded in their name. For example,
     * "cropped_1500000000000_a.jpg" splits on "_", and its second token 1500000000000 is parsed as
     * milliseconds and formatted with DateUtils.DATE_FORMAT, with ".jpg" appended. Any other name
     * is returned unchanged.
     */
    private String resolveFileName(String fileName) {
        String newFileName = fileName;
        if (newFileName.startsWith("cropped_")) {
            String[] tokens = newFileName.split("_");
            // Long.parseLong throws NumberFormatException if the second token is not numeric, and
            // a name of just "cropped_" has no second token at all.
            long imageTimestamp = Long.parseLong(tokens[1]);
            String date = DateUtils.formatDate(imageTimestamp, DateUtils.DATE_FORMAT);
            newFileName = date + ".jpg";
        }
        return newFileName;
    }

    /**
     * Asks before leaving only when leaving would drop an edit that could still be submitted. That
     * means status "0" with content changed, or status "2" with isBack "1" and the signed flag
     * set. Every other case finishes at once.
     */
    private void confirmExit() {
        AnswerContainerFragment answerFragment =
                (AnswerContainerFragment) getSupportFragmentManager().findFragmentById(R.id.answer_container);
        boolean contentModified = answerFragment.isSigned();     // True modified
        boolean signedFlag = answerFragment.getSignedFlag();     // True modified
        boolean needConfirm = (homeworkDetail.status.equals("0") && contentModified)
                || (homeworkDetail.status.equals("2")
                && homeworkDetail.isBack.equals("1") && signedFlag);
        if (needConfirm) {
            DialogUtils.showConfirmDialog(this, R.string.message_exit_submit,
                    R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Validates, optionally transcodes, builds the multipart body, then uploads. The result is
     * sent to the server as an answerId listing replaced links plus a map of new files. The
     * fragment is looked up by container id here rather than taken from the answerFragment field.
     */
    private void submitAnswer() {
        AnswerContainerFragment answerFragment =
                (AnswerContainerFragment) getSupportFragmentManager().findFragmentById(R.id.answer_container);
        boolean contentModified = answerFragment.isSigned();     // True modified
        boolean signedFlag = answerFragment.getSignedFlag();     // True modified
        // Because of the final !contentModified clause, any submit without changed content stops
        // here with a toast, whatever the status.
        if ((homeworkDetail.status.equals("0") && !contentModified)
                || (homeworkDetail.status.equals("2")
                && homeworkDetail.isBack.equals("1") && !signedFlag)
                || !contentModified) {
            ToastUtils.makeToast(this, R.string.message_answer_no_update);
            return;
        }
        ApiClient apiClient = ApiErrorHandler.getApiClient(this);
        // Blocks a second tap while an upload is still live. submitCall is cleared in the
        // subscribe handlers below.
        if (apiClient == null || !RxSchedulers.isDisposed(submitCall)) {
            return;
        }
        StudentInfoBean userInfo = App.getUserInfo();
        if (!UserSession.isValidUser(userInfo)) {
            return;
        }

        if (homeworkDetail.answerType.equals("2")) {
            VideoAnswerFragment videoAnswerFragment =
                    (VideoAnswerFragment) answerFragment.getChildFragmentManager().findFragmentById(R.id.container);
            // On completion the listener calls submitAnswer again from the top. That second pass
            // reaches the upload only if needsTranscode then returns false. Failure shows a toast,
            // and cancel just hides the progress.
            if (videoAnswerFragment.needsTranscode()) {
                // Transcode the video first and submit again once it is done
                VideoAnswerFragment.VideoAnswerListener listener =
                        new VideoAnswerFragment.VideoAnswerListener() {
                            @Override
                            public void onTranscodeCompleted() {
                                HomeworkDetailActivity.this.dismissProgress();
                                submitAnswer();
                            }

                            @Override
                            public void onTranscodeFailed() {
                                HomeworkDetailActivity.this.dismissProgress();
                                ToastUtils.makeToast(HomeworkDetailActivity.this, R.string.upload_video_failed);
                            }

                            @Override
                            public void onTranscodeCanceled() {
                                HomeworkDetailActivity.this.dismissProgress();
                            }
                        };
                videoAnswerFragment.setListener(listener);
                videoAnswerFragment.startTranscode();
                showProgress();
                return;
            }
        }

        // Each file goes into this map under a key that splices a quoted filename attribute after
        // the field name "data". Keys must be distinct, so two files that resolve to the same name
        // keep only the last one.
        Map<String, RequestBody> fileData = new HashMap<>();
        String answerId = "";
        ArrayList<AnswerLink> answerLinks = homeworkDetail.answerList;

        // Text answers reuse the first existing link id, if there is one, and always send the
        // current text as the "data" part.
        if (homeworkDetail.answerType.equals("1")) {
            if (answerLinks != null && answerLinks.size() > 0) {
                answerId = answerLinks.get(0).urlId;
            }
            TextView contentView = (TextView) answerFragment.getChildFragmentManager().findFragmentById(R.id.container).getView()
                    .findViewById(R.id.tv_answer);
            String contents = contentView.getText().toString();
            fileData.put("data", RequestBody.create(MediaType.parse("text/plain"),
                    contents));
        } else if (homeworkDetail.answerType.equals("0")) {
            ImageAnswerFragment imageAnswerFragment =
                    (ImageAnswerFragment) answerFragment.getChildFragmentManager().findFragmentById(R.id.container);
            ArrayList<Uri> imageUris = imageAnswerFragment.getImageUris();

            // With existing answers, answerId collects the urlIds of old links whose URL is no
            // longer among the fragment's URIs, joined by "|". For example, links with ids 7, 9
            // and 12 where only the second is kept give "7|12". Only local URIs are then uploaded,
            // because remote ones are already on the server.
            if (answerLinks != null && answerLinks.size() > 0) {
                boolean first = true;
                for (AnswerLink answerLink : answerLinks) {
                    if (!imageUris.contains(Uri.parse(answerLink.answerUrl))) {
                        if (!first) {
                            answerId += "|";
                        }
                        answerId += answerLink.urlId;
                        first = false;
                    }
                }
                for (Uri uri : imageUris) {
                    if (!UriUtil.isRemoteUri(uri)) {
                        File file = new File(uri.getPath());
                        fileData.put("data\"; filename=\"" + resolveFileName(file.getName()) + "\"",
                                RequestBody.create(MediaType.parse("image/jpeg"), file));
                    }
                }
            } else {
                // With no previous answer, every URI is treated as a local file path and uploaded.
                for (Uri uri : imageUris) {
                    File file = new File(uri.getPath());
                    fileData.put("data\"; filename=\"" + resolveFileName(file.getName()) + "\"",
                            RequestBody.create(MediaType.parse("image/jpeg"), file));
                }
            }
        } else if (homeworkDetail.answerType.equals("3")) {
            HomeworkVoiceAnswerFragment voiceFragment =
                    (HomeworkVoiceAnswerFragment) answerFragment.getChildFragmentManager().findFragmentById(R.id.container);
            if (answerLinks != null && answerLinks.size() > 0) {
                // If the stored URL still equals the current recording path, nothing is added and
                // answerId stays empty, so only the signature part below can change. Otherwise the
                // old link id is sent with the new file.
                if (!answerLinks.get(0).answerUrl.equals(voiceFragment.getVoicePath())) {
                    answerId = answerLinks.get(0).urlId;
                    File file = new File(voiceFragment.getVoicePath());
                    fileData.put("data\"; filename=\"" + file.getName() + "\"",
                            RequestBody.create(MediaType.parse("audio/mpeg"), file));
                }
            } else {
                File file = new File(voiceFragment.getVoicePath());
                fileData.put("data\"; filename=\"" + file.getName() + "\"",
                        RequestBody.create(MediaType.parse("audio/mpeg"), file));
            }
        } else if (homeworkDetail.answerType.equals("2")) {
            VideoAnswerFragment videoAnswerFragment =
                    (VideoAnswerFragment) answerFragment.getChildFragmentManager().findFragmentById(R.id.container);
            // Same rule as voice: the old link id and the new file are sent only when the path
            // differs from the stored answer URL.
            if (answerLinks != null && answerLinks.size() > 0) {
                if (!answerLinks.get(0).answerUrl.equals(videoAnswerFragment.getVideoInfo().getPath())) {
                    answerId = answerLinks.get(0).urlId;
                    File file = new File(videoAnswerFragment.getVideoInfo().getPath());
                    fileData.put("data\"; filename=\"" + file.getName() + "\"",
                            RequestBody.create(MediaType.parse("video/mp4"), file));
                }
            } else {
                File file = new File(videoAnswerFragment.getVideoInfo().getPath());
                fileData.put("data\"; filename=\"" + file.getName() + "\"",
                        RequestBody.create(MediaType.parse("video/mp4"), file));
            }
        }

        // A signature is uploaded only when it is a local path. A remote URI means the server
        // already holds it.
        String sign = answerFragment.getSignPath();
        if (!StringUtils.isEmpty(sign) && !UriUtil.isRemoteUri(Uri.parse(sign))) {
            File file = new File(sign);
            fileData.put("parentSign\"; filename=\"" + file.getName() + "\"",
                    RequestBody.create(MediaType.parse("image/png"), file));
        }

        // homeworkDetail.answerId identifies the answer record, while the local answerId carries
        // the replaced link ids built above.
        submitCall = apiClient.submitTask(userInfo.token, taskId, homeworkDetail.answerId,
                userInfo.studentId, homeworkDetail.answerType, answerId, fileData)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgress();
                    }
                })
                .subscribe(new Consumer<SubmitTaskResponse>() {
                    @Override
                    public void accept(SubmitTaskResponse response) throws ApiException {
                        // Throwing inside onNext is routed by RxJava to the error consumer below.
                        // A failed response therefore gets the same progress dismissal and error
                        // handling as a network error.
                        if (response.isSuccess()) {
                            finish();
                        } else {
                            throw response.getApiException();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        submitCall = null;
                        ApiErrorHandler.handleError(HomeworkDetailActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        dismissProgress();
                        submitCall = null;
                    }
                });
    }

    /**
     * Called from onStop and from a cancelled progress dialog. It stops any video transcode and
     * disposes both Rx calls, and nulling the fields lets the guards allow a fresh request later.
     */
    private void cancelRequests() {
        dismissProgress();
        // Only the video answer type has a transcode to cancel. The casts assume the answer
        // container and its child fragment are present.
        if (homeworkDetail.answerType.equals("2")) {
            AnswerContainerFragment answerFragment =
                    (AnswerContainerFragment) getSupportFragmentManager().findFragmentById(R.id.answer_container);
            VideoAnswerFragment videoAnswerFragment =
                    (VideoAnswerFragment) answerFragment.getChildFragmentManager().findFragmentById(R.id.container);
            videoAnswerFragment.cancelTranscode();
        }
        RxSchedulers.dispose(submitCall);
        submitCall = null;

        RxSchedulers.dispose(loadCall);
        loadCall = null;
    }

    /**
     * Sends the entered text via sendAnswer, then, only if that succeeds, fetches the task detail
     * again in the same chain. It ignores blank input, a missing client, an invalid user, or a
     * loadCall that is still live.
     */
    @Override
    public void onContentChanged(String answerId) {
        if (StringUtils.isBlank(answerId)) {
            return;
        }
        final ApiClient apiClient = ApiErrorHandler.getApiClient(this);
        if (apiClient == null || !RxSchedulers.isDisposed(loadCall)) {
            return;
        }
        final StudentInfoBean userInfo = App.getUserInfo();
        if (!UserSession.isValidUser(userInfo)) {
            return;
        }

        loadCall = apiClient.sendAnswer(userInfo.token, homeworkDetail.answerId,
                userInfo.studentId, answerId)
                .flatMap(new Function<ApiResponse, ObservableSource<TaskDetailResponse>>() {
                    @Override
                    public ObservableSource<TaskDetailResponse> apply(ApiResponse response) {
                        if (response.isSuccess()) {
                            return apiClient.taskDetail(userInfo.token, taskId, userInfo.studentId);
                        } else {
                            // Turning a failed response into Observable.error skips the detail
                            // fetch and lands in the error consumer.
                            return Observable.error(response.getApiException());
                        }
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgress();
                    }
                })
                .subscribe(new Consumer<TaskDetailResponse>() {
                    @Override
                    public void accept(TaskDetailResponse detail) {
                        // The fresh detail replaces the whole held object. The message area is
                        // switched to a MessageFragment built from its last-message fields, which
                        // replaces the empty-message hint that raised this callback.
                        HomeworkDetailActivity.this.homeworkDetail = detail;
                        HomeworkMessage args = new HomeworkMessage(homeworkDetail.lastMsgName,
                                homeworkDetail.lastMsgRole, homeworkDetail.lastMsgTime, homeworkDetail.lastMsg,
                                homeworkDetail.msgCount);
                        messageFragment = MessageFragment.newInstance(args);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.message_container, messageFragment, MessageFragment.TAG)
                                .commit();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissProgress();
                        loadCall = null;
                        ApiErrorHandler.handleError(HomeworkDetailActivity.this, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        dismissProgress();
                        loadCall = null;
                    }
                });
    }

    @Override
    protected void onProgressCancelled() {
        super.onProgressCancelled();
        cancelRequests();
    }

    @Override
    public void onMessageClick() {
        // msgCount is a numeric string. The list opens only when there is at least one message,
        // and Integer.parseInt throws if the string is not a number.
        if (Integer.parseInt(homeworkDetail.msgCount) > 0) {
            HomeworkMessageListActivity.start(this, homeworkDetail.answerId,
                    homeworkDetail.msgCount, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The request code 1 matches the value onMessageClick passes to
        // HomeworkMessageListActivity.start. The returned last message and count are copied into
        // homeworkDetail so later reads agree with what the fragment now shows.
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            String messageCount = resultData.getStringExtra("extra_message_count");
            MessageBean lastMessageData = resultData.getParcelableExtra("extra_homework_message");
            homeworkDetail.lastMsgName = lastMessageData.userName;
            homeworkDetail.lastMsgRole = lastMessageData.roleType;
            homeworkDetail.lastMsgTime = lastMessageData.createTime;
            homeworkDetail.lastMsg = lastMessageData.content;
            homeworkDetail.msgCount = messageCount;
            MessageFragment messageFragment =
                    (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.message_container);
            messageFragment.bindMessage(lastMessageData.userName, lastMessageData.roleType,
                    lastMessageData.createTime, lastMessageData.content, messageCount);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back button through the same unsaved-answer check as the toolbar home
        // button.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
        enableHomeAsUp();
        Intent intent = getIntent();
        if (intent != null) {
            homeworkDetail = intent.getParcelableExtra("extra_detail_info");
            taskId = intent.getStringExtra("extra_task_id");
            if (homeworkDetail != null) {
                subjectView = findViewById(R.id.tv_subject);
                subjectView.setText(homeworkDetail.subjectName);

                answerTypeView = findViewById(R.id.tv_answer_type);
                limitView = findViewById(R.id.tv_homework_limit);
                // Each answer type gets its own label and limit text. An unknown type leaves both
                // views as laid out.
                switch (homeworkDetail.answerType) {
                    case "0":
                        answerTypeView.setText(getString(R.string.format_answer_type,
                                getString(R.string.answer_type_image)));
                        limitView.setText(getString(R.string.limit_image_answer));
                        break;
                    case "1":
                        answerTypeView.setText(getString(R.string.format_answer_type,
                                getString(R.string.answer_type_text)));
                        limitView.setText(getString(R.string.limit_text_answer));
                        break;
                    case "2":
                        answerTypeView.setText(getString(R.string.format_answer_type,
                                getString(R.string.answer_type_video)));
                        limitView.setText(getString(R.string.limit_video_answer));
                        break;
                    case "3":
                        answerTypeView.setText(getString(R.string.format_answer_type,
                                getString(R.string.answer_type_voice)));
                        limitView.setText(getString(R.string.limit_voice_answer));
                        break;
                }
                resultView = findViewById(R.id.tv_result);
                backView = findViewById(R.id.tv_back);
                // The result badge and the back marker are visible only for status "2". isRead
                // chooses the badge background, and isBack "1" shows the back marker.
                if (homeworkDetail.status.equals("2")) {
                    resultView.setVisibility(View.VISIBLE);
                    switch (homeworkDetail.isRead) {
                        case "0":
                            resultView.setBackgroundResource(R.drawable.bg_homework_result_right);
                            break;
                        case "1":
                            resultView.setBackgroundResource(R.drawable.bg_homework_result_wrong);
                            break;
                        case "2":
                            resultView.setBackgroundResource(R.drawable.bg_homework_result_read);
                            break;
                    }
                    if (homeworkDetail.isBack.equals("1")){
                        backView.setVisibility(View.VISIBLE);
                    }else{
                        backView.setVisibility(View.INVISIBLE);
                    }

                } else {
                    resultView.setVisibility(View.INVISIBLE);
                    backView.setVisibility(View.INVISIBLE);
                }

                imageUris = new ArrayList<>();
                for (ImageBean image : homeworkDetail.contentList) {
                    imageUris.add(Uri.parse(image.imgUrl));
                }

                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
                imagePager = findViewById(R.id.vp_image);
                imagePager.setAdapter(pagerAdapter);
                // Keeps one page on each side loaded, so neighbouring images stay bound while
                // swiping.
                imagePager.setOffscreenPageLimit(1);

                pageIndicator = findViewById(R.id.piv_image);
                pageIndicator.setViewPager(imagePager);
                pageIndicator.setVisibility(View.VISIBLE);

                // Fragments are created only on a first launch. After recreation the
                // FragmentManager restores them, and they are looked up again by tag so the fields
                // point at the live instances.
                if (savedInstanceState == null) {
                    boolean editable;
                    // Only status "0", or status "2" with isBack "1", makes the answer editable.
                    // These are the same cases in which confirmExit guards edits and the submit
                    // menu item is shown.
                    if (homeworkDetail.status.equals("0")) {
                        editable = true;
                    } else if (homeworkDetail.status.equals("1")) {
                        editable = false;
                    } else if (homeworkDetail.status.equals("2")) {
                        if (homeworkDetail.isBack.equals("0")){
                            editable = false;
                        }else if(homeworkDetail.isBack.equals("1")){
                            editable = true;
                        }else{
                            editable = false;
                        }
                    } else {
                        editable = false;
                    }
                    answerFragment = AnswerContainerFragment.newInstance(editable,
                            new HomeworkAnswer(homeworkDetail.answerType, homeworkDetail.answerList,
                                    homeworkDetail.signature,homeworkDetail.isBack,"0"));
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.answer_container, answerFragment, AnswerContainerFragment.TAG)
                            .commit();

                    // A non-zero message count shows the last-message summary. Zero shows the
                    // empty fragment, which reports input back through onContentChanged.
                    if (Integer.parseInt(homeworkDetail.msgCount) > 0) {
                        messageFragment = MessageFragment
                                .newInstance(new HomeworkMessage(
                                        homeworkDetail.lastMsgName, homeworkDetail.lastMsgRole,
                                        homeworkDetail.lastMsgTime, homeworkDetail.lastMsg,
                                        homeworkDetail.msgCount));
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.message_container, messageFragment, MessageFragment.TAG)
                                .commit();
                    } else {
                        messageHintFragment = EmptyMessageFragment.newInstance(0);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.message_container, messageHintFragment,
                                        EmptyMessageFragment.TAG)
                                .commit();
                    }
                } else {
                    answerFragment = (AnswerContainerFragment) getSupportFragmentManager()
                            .findFragmentByTag(AnswerContainerFragment.TAG);
                    messageHintFragment =
                            (EmptyMessageFragment) getSupportFragmentManager()
                                    .findFragmentByTag(EmptyMessageFragment.TAG);
                    messageFragment =
                            (MessageFragment) getSupportFragmentManager().findFragmentByTag(MessageFragment.TAG);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit, menu);
        MenuItem item = menu.findItem(R.id.menu_submit);
        // The submit item is shown under the same status and isBack conditions that make the
        // answer editable in onCreate.
        if (homeworkDetail.status.equals("0")) {
            item.setVisible(true);
        } else if (homeworkDetail.status.equals("2")
                && homeworkDetail.isBack.equals("1")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmExit();
                break;
            case R.id.menu_submit:
                submitAnswer();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Leaving the foreground cancels any upload or message request and any transcode, so the user
     * must submit again after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelRequests();
    }

    /**
     * One page per prompt image URI. Tapping a page opens the fullscreen gallery on that same
     * index.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.pager_item_homework_image, container, false);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FullscreenImageGalleryActivity.startWithImages(HomeworkDetailActivity.this,
                            imageUris, position);
                }
            });
            // The view must be added to the container here, because destroyItem removes it again
            // and isViewFromObject matches pages by identity with the returned view.
            container.addView(imageView, 0);
            GlideApp.with(HomeworkDetailActivity.this)
                    .load(imageUris.get(position))
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }
    }
}
