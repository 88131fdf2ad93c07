package com.fensatro.hdclass.common.voice.core;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Encodes the recorder's PCM to MP3 on a looper thread of its own. encode queues a copy of each
 * read, each periodic notification of the AudioRecord encodes what is queued, and message 1 (sent
 * by the recorder when it stops, or by finish) encodes the rest, flushes LAME and ends the thread.
 */
public class EncoderThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    static final int MSG_FINISH = 1;

    private final FileOutputStream outputStream;
    private final byte[] mp3Buffer;
    private final List<short[]> pending = Collections.synchronizedList(new ArrayList<short[]>());
    private Handler handler;

    public EncoderThread(FileOutputStream outputStream, int bufferSize) {
        super("EncoderThread");
        this.outputStream = outputStream;
        // LAME needs at most 1.25 bytes per sample plus 7200.
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_FINISH) {
                    encodePending();
                    write(SimpleLame.flush(mp3Buffer));
                    quit();
                }
                return true;
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    public void encode(short[] data, int size) {
        pending.add(Arrays.copyOf(data, size));
    }

    public void finish() {
        handler.sendEmptyMessage(MSG_FINISH);
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encodePending();
    }

    private void encodePending() {
        while (!pending.isEmpty()) {
            short[] pcm = pending.remove(0);
            write(SimpleLame.encode(pcm, pcm, pcm.length, mp3Buffer));
        }
    }

    private void write(int length) {
        if (length > 0) {
            try {
                outputStream.write(mp3Buffer, 0, length);
            } catch (IOException e) {
            }
        }
    }
}
