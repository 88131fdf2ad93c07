/*
 * Lets the student record one voice answer, replay or delete it, and submit it as the answer to
 * the quiz's first question. voicePath is the shared state: onRecordFinish sets it,
 * deleteRecording clears it, isAnswered tests it, and getSubmitObservable reads the file it names.
 * updateVisibility shows either the recorder or the player with its delete button, depending on
 * that path and on the selectable flag. onPause stops any recording or playback in progress.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.google.protobuf.Duration;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.FileUtils;
import com.fensatro.hdclass.common.util.PermissionHelper;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.common.voice.view.VoicePlayView;
import com.fensatro.hdclass.common.voice.view.VoiceRecordingView;
import com.fensatro.hdclass.student.R;
import com.google.protobuf.ByteString;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoiceAnswerFragment extends BaseAnswerFragment
        implements VoicePlayView.PlayListener, VoiceRecordingView.RecordingListener {
    private VoicePlayView playView;
    private Button deleteButton;
    private VoiceRecordingView recordView;
    private String voicePath;
    private int width;
    private boolean selectable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_voice_answer, container, false);

        playView = root.findViewById(R.id.v_voice_play);
        deleteButton = root.findViewById(R.id.btn_delete_record);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecording();
            }
        });
        recordView = root.findViewById(R.id.v_voice_record);

        // Recordings go into the app's external cache directory. The file name comes from the
        // current time, formatted with DateUtils.DATE_FORMAT when the view is created.
        String recordPath = getContext().getExternalCacheDir().getPath() + File.separator
                + DateUtils.formatDate(new Date(), DateUtils.DATE_FORMAT);

        recordView.setVoicePath(recordPath);
        recordView.setRecordListener(this);
        recordView.setViewStyle(1);

        playView.setPlayListener(this);
        playView.setViewStyle(1);

        // The record permission is requested each time the view is created.
        requestRecordPermission();

        // Stores the root's width after each layout pass, because the width is zero until layout
        // happens. onRecordFinish uses it as the player's maximum width.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = root.getWidth();
            }
        });

        // voicePath is null in a fresh fragment, so the first call shows the recorder, or nothing
        // if input is disabled.
        updateVisibility();

        return root;
    }

    @Override
    public boolean isAnswered() {
        return !StringUtils.isEmpty(voicePath);
    }

    @Override
    public Observable<List<SubmitQuiz.SubmitQuizReq.Question>> getSubmitObservable() {
        final List<SubmitQuiz.SubmitQuizReq.Question> questions = new ArrayList<>(1);

        // Bytes stay empty when there is no recording. A recording that cannot be read is the
        // observable's error.
        byte[] bytes = new byte[0];
        // A null path means nothing was recorded or the recording was deleted. The answer is then
        // sent with zero bytes.
        if (voicePath != null) {
            try {
                bytes = FileUtils.readBytes(new File(voicePath));
            } catch (IOException e) {
                return Observable.error(e);
            }
        }

        // The duration comes from the player loaded in onRecordFinish, not from the seconds the
        // recorder reported.
        int seconds = playView.getSeconds();

        questions.add(SubmitQuiz.SubmitQuizReq.Question.newBuilder()
                .setQuestionId(startQuizEvent.getQuestionIds(0))
                .setByteAnswer(ByteString.copyFrom(bytes))
                .setVoiceDuration(Duration.newBuilder().setSeconds(seconds))
                .build());

        // As with other answer types, the entry is built now and emitted once per subscriber,
        // followed by completion.
        return Observable.create(new ObservableOnSubscribe<List<SubmitQuiz.SubmitQuizReq.Question>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SubmitQuiz.SubmitQuizReq.Question>> e) {
                if (!e.isDisposed()) {
                    e.onNext(questions);
                    e.onComplete();
                }
            }
        });
    }

    @Override
    public void setInteractive(boolean isSelectable) {
        selectable = isSelectable;
        updateVisibility();
    }

    @Override
    public void onRecordFinish(String voicePath, int seconds) {
        this.voicePath = voicePath;
        // The play view is capped at the last measured root width before the recording is loaded
        // into it.
        playView.setMaxWidth(width);
        playView.setVoiceResource(this.voicePath);
        updateVisibility();
    }

    @Override
    public void onRecordStart() {
        // ignore
    }

    @Override
    public void onRecordCancel() {
        // ignore
    }

    @Override
    public void onPlayStart() {
        // ignore
    }

    @Override
    public void onPlayStop() {
        // ignore
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the foreground cancels an unfinished recording and halts playback, so neither
        // runs in the background.
        if (recordView.isRecording()) {
            recordView.cancelRecording();
        }

        if (playView.isPlaying()) {
            playView.stop();
        }
    }

    private void deleteRecording() {
        if (playView.isPlaying()) {
            playView.stop();
        }
        // Playback is stopped before reset so the player is idle when it is cleared.
        playView.reset();

        // voicePath is non-null here because updateVisibility shows the delete button only when a
        // recording exists.
        File file = new File(voicePath);
        if (file.exists()) {
            file.delete();
        }

        // Clearing the path makes isAnswered false and brings the recorder back.
        voicePath = null;
        updateVisibility();
    }

    /**
     * With no recording, only the recorder is shown, and only if input is enabled. With a
     * recording, the player is always shown, and the delete button appears only if input is
     * enabled.
     */
    private void updateVisibility() {
        if (voicePath == null) {
            recordView.setVisibility(selectable ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
        } else {
            recordView.setVisibility(View.GONE);
            deleteButton.setVisibility(selectable ? View.VISIBLE : View.GONE);
            playView.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecordPermission() {
        PermissionHelper.requestPermission(getActivity(), this);
    }
}
