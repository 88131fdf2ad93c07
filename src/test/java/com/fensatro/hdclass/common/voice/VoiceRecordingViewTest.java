/*
 * Exercises VoiceRecordingView through real touches on its mic area while the audio fake reads
 * from Microphone. Each press sleeps for real so the recording thread gathers audio, then moves
 * the main looper's clock by the same span so the view's timers fire. awaitSaved polls until
 * recording stops and drains the looper so the listener has been told. The listener copies its
 * callbacks into fields that the tests check: the saved path, the seconds and whether the
 * recording was cancelled.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.voice.view.VoiceRecordingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceRecordingViewTest {

    private VoiceRecordingView view;
    private String path;
    /**
     * Path passed to onRecordFinish; stays null when nothing is saved.
     */
    private String finished;
    private int seconds;
    /**
     * Set only when onRecordCancel is called.
     */
    private boolean cancelled;

    @Before
    public void setUp() throws Exception {
        // Set before the view exists, so every recording in the test reads the tone at real-time
        // pace.
        ShadowAudioRecord.setSource(new Microphone());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VoiceRecordingView(activity);
        // A new temp folder for each test; the path has no extension, and the saved file is
        // expected at this path plus .mp3.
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

    /** Presses the mic for millis of real time, and of the main looper's clock. */
    private void press(long millis) throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // Real time lets the recording thread collect audio; the looper clock below is separate
        // and only moves when idled.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (5, 5) near the mic area's top left corner.
        view.findViewById(R.id.layout_mic).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    private void awaitSaved() throws Exception {
        // Waits up to about five seconds, 100 × 50 ms, for recording to stop, then drains the main
        // looper so the callbacks posted at the end run.
        for (int i = 0; i < 100 && view.isRecording(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String hint() {
        return ((TextView) view.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void holdingRecordsAnMp3OfThatLength() throws Exception {
        press(2100);
        // The tone is loud: the mic shows the top level.
        ImageView mic = view.findViewById(R.id.iv_mic);
        // Checks which drawable resource the mic icon was last made from.
        assertEquals(R.drawable.ic_voice_recording_3, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertEquals(view.getContext().getString(R.string.voice_recording_tip), hint());
        // Release ends the recording; the file is finished in the background, hence awaitSaved.
        touch(MotionEvent.ACTION_UP);
        awaitSaved();

        assertEquals(path + ".mp3", finished);
        // At least 2 for a 2.1 s hold.
        assertTrue(seconds >= 2);
        byte[] mp3 = Files.readAllBytes(new File(finished).toPath());
        // An MPEG-1 layer III frame header, and 32 kbit/s is 4000 bytes a second.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xFA, mp3[1] & 0xFE);
        // Size check at 4000 bytes a second with 0.7 s slack: 2 s gives 2.5 s, so 7200 to 12800
        // bytes are accepted.
        assertEquals(seconds + 0.5, mp3.length / 4000.0, 0.7);
        assertEquals(view.getContext().getString(R.string.voice_record_tip), hint());
    }

    @Test
    public void recordingCountsDownAndStopsAtSixtySeconds() throws Exception {
        press(1100);
        // 1.1 s of press and 54 more looper seconds make about 55 s, so the hint shows 5 seconds
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(54));
        assertEquals(String.format(view.getContext().getString(R.string.voice_record_time_rest_format), 5), hint());

        // Five more seconds reach 60 s, where the view stops and saves with no release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitSaved();
        assertEquals(path + ".mp3", finished);
        assertTrue(new File(finished).length() > 0);
    }

    @Test
    public void aPressUnderASecondIsRefused() throws Exception {
        // 300 ms is under a second: the release cancels, nothing is saved and a toast says why.
        press(300);
        touch(MotionEvent.ACTION_UP);
        awaitSaved();

        assertTrue(cancelled);
        assertNull(finished);
        // No file is left at the output path after the cancel.
        assertFalse(new File(path + ".mp3").exists());
        assertEquals(view.getContext().getString(R.string.voice_recording_too_short),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGestureTheSystemCancelsDropsTheRecording() throws Exception {
        press(1100);
        // A system cancel drops the recording like a short press, and the wake lock is already
        // released before the background work ends.
        touch(MotionEvent.ACTION_CANCEL);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        awaitSaved();
        assertTrue(cancelled);
        assertFalse(new File(path + ".mp3").exists());
    }

    @Test
    public void aStartThatCannotMakeItsFileLeavesTheMicFreeForTheNext() throws Exception {
        // Points at a folder that does not exist, so the recording's file cannot be created.
        view.setVoicePath(new File(path).getParent() + "/missing/answer");
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        // The failed start must leave the view not recording, the wake lock not held and the idle
        // hint shown.
        assertFalse(view.isRecording());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(view.getContext().getString(R.string.voice_record_tip), hint());

        Thread.sleep(600);
        view.setVoicePath(path);
        // The same view, given a usable path again, records and saves normally.
        press(1100);
        touch(MotionEvent.ACTION_UP);
        awaitSaved();
        assertEquals(path + ".mp3", finished);
        assertTrue(new File(finished).length() > 0);
    }

    @Test
    public void aRecordingStartedWithinASecondOfTheLastCountsDownFromSixty() throws Exception {
        press(1100);
        touch(MotionEvent.ACTION_UP);
        awaitSaved();
        // The next press starts about 0.6 s after the first recording ended.
        Thread.sleep(600);

        press(1100);
        // 1.1 + 49 s is about 50 s into the second recording, so 10 s remain: the count starts
        // from the new press, not the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertTrue(view.isRecording());
        assertEquals(String.format(view.getContext().getString(R.string.voice_record_time_rest_format), 10), hint());
        touch(MotionEvent.ACTION_UP);
        awaitSaved();
    }
}
