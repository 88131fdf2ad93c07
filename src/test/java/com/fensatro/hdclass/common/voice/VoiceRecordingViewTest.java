package com.fensatro.hdclass.common.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.voice.view.VoiceRecordingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceRecordingViewTest {

    private VoiceRecordingView view;
    private String path;
    private String finished;
    private int seconds;
    private boolean cancelled;

    @Before
    public void setUp() throws Exception {
        // The microphone: a 440 Hz tone, delivered in real time, at most 0.1 s a read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;
            long start;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (sample == 0) {
                    start = System.nanoTime();
                }
                size = Math.min(size, 4410);
                for (int i = 0; i < size; i++, sample++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                }
                long ahead = start + sample * 1000000000L / 44100 - System.nanoTime();
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
                    } catch (InterruptedException e) {
                    }
                }
                return size;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VoiceRecordingView(activity);
        path = Files.createTempDirectory("voice").resolve("answer").toString();
        view.setVoicePath(path);
        view.setRecordListener(new VoiceRecordingView.RecordingListener() {
            public void onRecordStart() {
            }

            public void onRecordFinish(String filePath, int s) {
                finished = filePath;
                seconds = s;
            }

            public void onRecordCancel() {
                cancelled = true;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void hold(long millis) throws Exception {
        View mic = view.findViewById(R.id.layout_mic);
        long t = SystemClock.uptimeMillis();
        view.onTouch(mic, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(millis);
        view.onTouch(mic, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 100 && view.isRecording(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void holdingRecordsAnMp3OfThatLength() throws Exception {
        hold(2100);

        assertEquals(path + ".mp3", finished);
        assertTrue(seconds >= 2);
        byte[] mp3 = Files.readAllBytes(new File(finished).toPath());
        // An MPEG-1 layer III frame header, and 32 kbit/s is 4000 bytes a second.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xFA, mp3[1] & 0xFE);
        assertEquals(seconds + 0.5, mp3.length / 4000.0, 0.7);
    }

    @Test
    public void aPressUnderASecondIsRefused() throws Exception {
        hold(300);

        assertTrue(cancelled);
        assertNull(finished);
        assertFalse(new File(path + ".mp3").exists());
        assertEquals(view.getContext().getString(R.string.voice_recording_too_short),
                ShadowToast.getTextOfLatestToast());
    }
}
