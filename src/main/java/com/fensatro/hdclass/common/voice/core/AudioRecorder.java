/*
 * Records microphone PCM and hands each read to an EncoderThread, which writes MP3 data through
 * the native mp3lame library into the output file. startRecording prepares an AudioRecord, stream
 * and encoder when none exists, then runs a read loop on a single worker thread until the
 * recording flag is cleared. After the loop the worker stops and releases the AudioRecord, tells
 * the encoder to finish, waits for it, reports the file path through the callback and closes the
 * stream. Each read also updates an RMS volume level.
 */
package com.fensatro.hdclass.common.voice.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 说明：封装了音频采集、数据采样，以及转码压缩为MP3文件的功能封装
 */
public class AudioRecorder {
    private EncoderThread encoderThread;
    private PcmFormat pcmFormat;
    private RecordingCallback listener;
    private AudioRecord audioRecord;
    /**
     * Written by the worker and by stop calls from other threads, hence volatile; the loop checks
     * it before each read.
     */
    private volatile boolean recording = false;
    private short[] buffer;
    private File outputFile;
    private FileOutputStream outputStream;
    /**
     * A single worker, so a queued run waits for the previous loop to end.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private int bufferSize;
    private int volume;
    private int sampleRate;
    private int channelConfig;

    static {
        System.loadLibrary("mp3lame");
    }

    public AudioRecorder() {
        this(44100, AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT);
    }

    public AudioRecorder(int sampleRate, int chConfig, PcmFormat format) {
        this.sampleRate = sampleRate;
        this.channelConfig = chConfig;
        this.pcmFormat = format;
    }

    /**
     * Root mean square of the samples read. Example: samples 3 and 4 give (9 + 16) / 2 = 12.5,
     * whose square root truncates to 3. A read of zero samples keeps the previous level.
     */
    private void updateVolume(short[] buffer, int bufferReadResult) {
        double sum = 0;
        for (int i = 0; i < bufferReadResult; i++) {
            sum += buffer[i] * buffer[i];
        }
        if (bufferReadResult > 0) {
            final double meanSquare = sum / bufferReadResult;
            volume = (int) Math.sqrt(meanSquare);
        }
    }

    private void prepareRecorder() throws FileNotFoundException {
        // The file is opened first, so a file that cannot be made leaves no recorder behind and the
        // next start prepares anew.
        outputStream = new FileOutputStream(outputFile);
        int bytesPerFrame = pcmFormat.getBytesPerFrame();
        // The minimum buffer, converted to frames, is rounded up to a multiple of 160, the same
        // count as the notification period below. Example: 3584 bytes of 16-bit PCM is 1792
        // frames, rounded up to 1920, so bufferSize is 3840 bytes.
        int frameCount = AudioRecord.getMinBufferSize(sampleRate, channelConfig, pcmFormat.getAudioFormat()) / bytesPerFrame;
        if (frameCount % 160 != 0) {
            frameCount += (160 - frameCount % 160);
        }
        bufferSize = frameCount * bytesPerFrame;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                channelConfig, pcmFormat.getAudioFormat(), bufferSize);
        buffer = new short[bufferSize];
        // Encoder set for one channel with equal input and output sample rates.
        SimpleLame.initEncoder(sampleRate, 1, sampleRate, 32);
        encoderThread = new EncoderThread(outputStream, bufferSize);
        encoderThread.start();
        audioRecord.setRecordPositionUpdateListener(encoderThread, encoderThread.getHandler());
        audioRecord.setPositionNotificationPeriod(160);
    }

    public void requestStop() {
        this.recording = false;
    }

    public void setCallback(RecordingCallback listener) {
        this.listener = listener;
    }

    public void startRecording(final File outputFile) throws FileNotFoundException {
        if (recording) {
            return;
        }
        this.outputFile = outputFile;
        // audioRecord is nulled after every finished run, so each new recording prepares a fresh
        // recorder, stream and encoder thread.
        if (audioRecord == null) {
            prepareRecorder();
        }
        audioRecord.startRecording();
        final Runnable recordingRunnable = new Runnable() {
            @Override
            public void run() {
                recording = true;
                while (recording) {
                    int bufferReadResult = audioRecord.read(buffer, 0,
                            bufferSize);
                    if (bufferReadResult > 0) {
                        encoderThread.encode(buffer, bufferReadResult);
                        updateVolume(buffer, bufferReadResult);
                    }
                }
                try {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                    Message.obtain(encoderThread.getHandler(), EncoderThread.MSG_FINISH).sendToTarget();
                    // Waits for the encoder thread to end before the listener is told and the
                    // stream closed.
                    encoderThread.join();
                    if (listener != null) {
                        listener.onFileSaved(AudioRecorder.this.outputFile.getPath());
                    }
                } catch (InterruptedException e) {

                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        };
        executor.execute(recordingRunnable);
    }

    public void stopRecording() {
        recording = false;
        if (encoderThread != null) {
            encoderThread.finish();
        }
    }

    public int getVolume() {
        int max = getMaxVolume();
        // Capped at getMaxVolume, 2000.
        return volume < max ? volume : max;
    }

    public int getMaxVolume() {
        return 2000;
    }

    public interface RecordingCallback {
        void onFileSaved(String filePath);
    }
}
