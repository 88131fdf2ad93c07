/*
 * Wraps AudioRecorder in a recording session with a state machine, a 60-second limit and
 * main-thread callbacks. startRecording appends .mp3 to the given path and starts capture;
 * stopRecording or discardRecording ask the capture loop to end. The state set at that moment
 * decides what onFileSaved does when the loop reports the file: keep it and report the finish, or
 * delete it and report a too-short or discarded recording. onFileSaved runs on the capture thread,
 * so it posts messages to a main-looper handler, which also runs the once-a-second volume and
 * countdown tick.
 */
package com.fensatro.hdclass.common.voice.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * 该类封装了音频文件的采集、采样、格式转换、压缩、文件保存、通信状态、录制状态等管理操作的封装
 */

public class VoiceRecorder implements AudioRecorder.RecordingCallback {

    private RecorderListener listener;

    public interface RecorderListener {
        void onRecordTooShort();

        void onTimeLeft(int timeLeft);

        void onRecordFinished(String filePath, int duration);

        void onRecordTimeOut();

        void onRecordDiscarded();

        void setVolume(int volume);

    }
    /**
     * 未初始化、停止状态
     */
    private static final int STATE_NOT_INITED = 205;
    /**
     * 正在录制（开始）状态
     */
    private static final int STATE_RECORDING = 200;
    /**
     * 用户取消录制状态
     */
    private static final int STATE_CANCEL_BY_USER = 201;
    /**
     * 录制时间小于1秒，作为语音取消状态
     */
    private static final int STATE_CANCEL_BY_SHORT = 202;
    /**
     * 正在保存文件状态
     */
    private static final int STATE_FILE_SAVING = 203;
    /**
     * 文件已保存
     */
    private static final int STATE_FILE_SAVED = 204;

    protected static final int MSG_VOLUME_CHANGE = 100;
    protected static final int MSG_RECORD_FINISHED = 101;
    protected static final int MSG_RECORD_DISCARDED = 102;
    protected static final int MSG_RECORD_TOO_SHORT = 103;
    /**
     * One of the STATE_ constants; busy from startRecording until onFileSaved sets
     * STATE_FILE_SAVED.
     */
    private int state;
    private boolean timedOut = false;
    /**
     * Seconds left before the automatic stop.
     */
    private int leftTime = 60;
    /**
     * Runs on the main thread. MSG_VOLUME_CHANGE ticks once a second, and the 60-tick countdown
     * resets to 60 whenever recording starts, stops or times out.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VOLUME_CHANGE:
                    // Counted down before the checks: the 60th tick brings it to 0 and times out,
                    // and from the 50th tick on onTimeLeft reports 10 down to 1.
                    leftTime -= 1;
                    // A stop or discard ends the tick loop on the next tick.
                    if (state != STATE_RECORDING) {
                        removeMessages(MSG_VOLUME_CHANGE);
                        leftTime = 60;
                        break;
                    }
                    if (leftTime == 0) {
                        removeMessages(MSG_VOLUME_CHANGE);
                        timedOut = true;
                        leftTime = 60;
                        // The timeout goes through the normal stop path, so the file is kept and
                        // onRecordFinished follows once saving ends.
                        stopRecording();
                        if (listener != null) {
                            listener.onRecordTimeOut();
                        }
                        break;
                    }
                    if (recorder != null && listener != null) {
                        // Volume scaled to 0..12: a level of 1000 against the cap of 2000 gives 12
                        // * 1000 / 2000 = 6.
                        float ratio = 1.0f * 12 * recorder.getVolume() / recorder.getMaxVolume();
                        listener.setVolume((int) ratio);
                    }
                    if (null != listener && leftTime <= 10) {
                        listener.onTimeLeft(leftTime);
                    }
                    sendEmptyMessageDelayed(MSG_VOLUME_CHANGE, 1000);
                    break;
                case MSG_RECORD_FINISHED:
                    if (listener != null) {
                        // Uses the outputPath field set by startRecording, not the path passed to
                        // onFileSaved.
                        listener.onRecordFinished(outputPath, elapsedSeconds);
                    }
                    break;
                case MSG_RECORD_DISCARDED:
                    if (listener != null) {
                        listener.onRecordDiscarded();
                    }
                    break;
                case MSG_RECORD_TOO_SHORT:
                    if (listener != null) {
                        listener.onRecordTooShort();
                    }
                    break;
            }
        }
    };

    private long startTime;
    private String outputPath;
    private int elapsedSeconds;
    private AudioRecorder recorder;

    public VoiceRecorder() {
        this.recorder = new AudioRecorder();
        recorder.setCallback(this);
        state = STATE_NOT_INITED;
    }

    /**
     * Returns the recorded length in whole seconds, or 0 when not recording or shorter than one
     * second.
     */
    public int stopRecording() {
        /**
         * 已经开始录音才需要调用该方法，才进行收尾工作，否则不处理直接返回0
         */
        if (state == STATE_RECORDING) {
            /*录制时长太短*/
            boolean isTooShort = System.currentTimeMillis() - startTime < 1000;
            // The state must be set before requestStop, because onFileSaved reads it on the
            // capture thread once the loop ends.
            state = isTooShort ? STATE_CANCEL_BY_SHORT : STATE_FILE_SAVING;
            recorder.requestStop();
            if (isTooShort) {
                return 0;
            }
            // The cast applies to the millisecond difference before the division, so 2500 ms gives
            // 2.
            elapsedSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;
            return elapsedSeconds;
        }
        return 0;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFileSaved(String outputPath) {
        // Called from the capture thread after the encoder thread is joined. Short and
        // user-cancelled recordings are deleted here, so only STATE_FILE_SAVING keeps the file.
        switch (state) {
            case STATE_FILE_SAVING:
                handler.sendEmptyMessage(MSG_RECORD_FINISHED);
                break;
            case STATE_CANCEL_BY_SHORT: {
                File file =
                        new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                handler.sendEmptyMessage(MSG_RECORD_TOO_SHORT);
                break;
            }
            case STATE_CANCEL_BY_USER: {
                File file =
                        new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
                handler.sendEmptyMessage(MSG_RECORD_DISCARDED);
            }
            break;
        }
        // Every outcome ends in STATE_FILE_SAVED, which isBusy treats as idle, so a new recording
        // may start.
        state = STATE_FILE_SAVED;
    }

    /**
     * 显式调用以结束语音录制并取消文件保存
     */
    public void discardRecording() {
        // Stops the audio loop only while busy. The cancel state, set first, makes onFileSaved
        // delete the file.
        if (isBusy()) {
            state = STATE_CANCEL_BY_USER;
            recorder.stopRecording();
        }
    }

    /**
     * 外部调用以开始录制
     */
    public void startRecording(String filePath) {
        // A running or still-saving session blocks a new start silently.
        if (isBusy()) {
            return;
        }
        outputPath = filePath + ".mp3";
        timedOut = false;
        elapsedSeconds = 0;
        state = STATE_RECORDING;
        try {
            File outputFile = new File(outputPath);
            recorder.startRecording(outputFile);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // Not started, e.g. the file cannot be made or the microphone is busy: the recorder is
            // free again, and the caller hears of it.
            state = STATE_NOT_INITED;
            throw new IllegalStateException(e);
        }
        startTime = System.currentTimeMillis();
        // The first tick comes one second after start, and a tick left from the last recording is
        // dropped.
        handler.removeMessages(MSG_VOLUME_CHANGE);
        leftTime = 60;
        handler.sendEmptyMessageDelayed(MSG_VOLUME_CHANGE, 1000);
    }

    /**
     * Busy covers recording, saving and both cancel states until onFileSaved completes.
     */
    public boolean isBusy() {
        return state != STATE_NOT_INITED && state != STATE_FILE_SAVED;
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
