/*
 * Shows one homework answer as a voice clip: an editable fragment offers a recorder until a clip
 * exists, then a player with a delete button, while a read-only one shows only the player, and
 * only when a clip exists. The clip path comes from the first entry of answerList, is replaced by
 * a path restored from saved state, set by onRecordFinish and cleared by the delete button. Each
 * of those changes is followed by updateViewState. New recordings go to the external cache
 * directory under a timestamp name, and pausing cancels any recording in progress and stops
 * playback.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.util.DateUtils;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.PermissionHelper;
import com.fensatro.hdclass.common.voice.view.VoicePlayView;
import com.fensatro.hdclass.common.voice.view.VoiceRecordingView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Date;

public class HomeworkVoiceAnswerFragment extends BaseAnswerFragment implements View.OnClickListener, VoicePlayView.PlayListener, VoiceRecordingView.RecordingListener {

    /**
     * 语音播放框
     */
    private VoicePlayView voicePlayView;
    /**
     * 语音录制框
     */
    private VoiceRecordingView voiceRecordView;
    private RelativeLayout playLayout;
    private Button deleteButton;
    /**
     * 答案音频文件路径
     */
    private String voicePath;

    /**
     * Maps editable and clip presence onto visibility. Read-only: recorder and delete hidden,
     * player shown only with a clip. Editable with no clip: recorder shown, player hidden; with a
     * clip: recorder hidden, player and delete shown. Only the editable branch reports clip
     * presence through notifyEditable.
     */
    private void updateViewState() {
        boolean hasVoice = (voicePath != null);
        if (!editable) {
            voiceRecordView.setVisibility(View.GONE);
            if (!hasVoice) {
                playLayout.setVisibility(View.GONE);
            } else {
                playLayout.setVisibility(View.VISIBLE);
            }
            deleteButton.setVisibility(View.GONE);
        } else {
            if (!hasVoice) {
                voiceRecordView.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);
            } else {
                voiceRecordView.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            notifyEditable(hasVoice);
        }
    }

    private void requestPermissions(){
            PermissionHelper.requestPermission(getActivity(), this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_voice_answer, container, false);
        playLayout = rootView.findViewById(R.id.layout_voice_play);
        voicePlayView = rootView.findViewById(R.id.v_play);
        deleteButton = rootView.findViewById(R.id.btn_delete_record);
        deleteButton.setOnClickListener(this);
        voiceRecordView = rootView.findViewById(R.id.v_record);
        // Only the first answer is used; with a null or empty list the path stays null, so an
        // editable fragment starts on the recorder.
        if (null != answerList && answerList.size() > 0) {
            this.voicePath = answerList.get(0).answerUrl;
            voicePlayView.setVoiceResource(voicePath);
        }
        // Each view creation picks a new recording path from the current time formatted with
        // DateUtils.FORMAT.
        String voiceFile = getContext().getExternalCacheDir().getPath() + File.separator + DateUtils.format(new Date(), DateUtils.FORMAT);
        voiceRecordView.setVoicePath(voiceFile);
        // show_on_phone selects style 0 for both views; otherwise style 1 is used.
        final boolean fullScreen = getResources().getBoolean(R.bool.show_on_phone);
        voiceRecordView.setRecordListener(this);
        if (!fullScreen) {
            voiceRecordView.setViewStyle(1);
        } else {
            voiceRecordView.setViewStyle(0);
        }
        voicePlayView.setPlayListener(this);
        if (!fullScreen) {
            voicePlayView.setViewStyle(1);
        } else {
            voicePlayView.setViewStyle(0);
        }
        requestPermissions();
        // The saved path is read after the answer list, so a path stored before recreation
        // overrides the first answer's path, in the player as well.
        if (savedInstanceState != null) {
            voicePath = savedInstanceState.getString(KEY_VOICE_PATH);
            if (voicePath != null) {
                voicePlayView.setVoiceResource(voicePath);
            }
        }
        return rootView;
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordCancel() {
        Logger.d("onDiscardRecording");
    }

    @Override
    public void onRecordFinish(String voicePath, int duration) {
        // The player width is capped from the fragment width: a third of it when not on a phone
        // layout, so 1200 px gives 400, else the full width less 64 dp.
        final boolean fullScreen = getResources().getBoolean(R.bool.show_on_phone);
        if (!fullScreen) {
            voicePlayView.setMaxWidth(getView().getWidth() / 3);
        } else {
            voicePlayView.setMaxWidth(getView().getWidth() - DensityUtils.dipToPx(getContext(), 64));
        }
        // The parameter shadows the field, so this. is needed to store the new clip path.
        this.voicePath = voicePath;
        voicePlayView.setVoiceResource(voicePath);
        updateViewState();
        notifyAnswerSigned(true);
    }

    public String getVoicePath() {
        return voicePath;
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayStop() {
    }

    private static final String KEY_VOICE_PATH = "key_voice_path";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null path is stored too, so a clip deleted before recreation stays cleared instead of
        // falling back to the first answer.
        outState.putString(KEY_VOICE_PATH, voicePath);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_delete_record) {
            // Playback stops before the player is reset and the file removed.
            if (voicePlayView.isPlaying()) {
                voicePlayView.stop();
            }
            voicePlayView.reset();
            // A path that names no existing file is left alone by the exists() check.
            File file = new File(voicePath);
            if (file.exists()) {
                file.delete();
            }
            voicePath = null;
            updateViewState();
            notifyAnswerSigned(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is applied here, so it also reflects the path restored in onCreateView.
        updateViewState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels an unfinished recording and stops playback, so neither
        // continues while paused.
        if (voiceRecordView.isRecording()) {
            voiceRecordView.cancelRecording();
        }
        if (voicePlayView.isPlaying()) {
            voicePlayView.stop();
        }
    }
}
