/*
 * Opens the homework detail screen the way the homework list does, submits each kind of answer to
 * the cloud provided by CloudTest, then reads back what the cloud stored. open() creates a
 * homework, fetches its detail through the API client and starts the screen from the intent that
 * HomeworkDetailActivity.start produces; the controller is kept so the screen can be paused,
 * resumed and recreated. Answers arrive through activity results, a video content provider with
 * shadowed codecs, or a shadowed microphone. submitted() taps submit, waits for the screen to
 * finish and returns the homework record. Other tests cover the back confirmation, the first
 * message and state kept across a rotation.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatro.hdclass.common.ui.MultiLineTextInputActivity;
import com.fensatro.hdclass.common.ui.crop.CropImageActivity;
import com.fensatro.hdclass.common.ui.homework.AnswerContainerFragment;
import com.fensatro.hdclass.common.ui.homework.HomeworkVoiceAnswerFragment;
import com.fensatro.hdclass.common.ui.homework.ImageAnswerFragment;
import com.fensatro.hdclass.common.ui.homework.MessageFragment;
import com.fensatro.hdclass.common.voice.Microphone;
import com.fensatro.hdclass.common.voice.view.VoiceRecordingView;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkDetailActivityTest extends CloudTest {
    /**
     * Holds the screen from the last open(), so helpers can pause, resume or recreate it.
     */
    private ActivityController<HomeworkDetailActivity> controller;

    /** Opens the detail of a new homework the way the list does, with the detail from the cloud. */
    private HomeworkDetailActivity open(String answerType) {
        StudentInfoBean user = signIn();
        String answerId = cloud.addHomework(studentId, "Chinese", "Ms Wu", answerType, null);
        // The plain activity is only the starting context; the detail intent it starts is then
        // taken from the application's started activities.
        HomeworkDetailActivity.start(Robolectric.setupActivity(Activity.class), App.getApiClient().taskDetail(user.token, answerId, studentId)
                .blockingFirst(), answerId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(HomeworkDetailActivity.class, intent).setup();
        return controller.get();
    }

    private static Fragment answerChild(HomeworkDetailActivity activity) {
        AnswerContainerFragment answer = (AnswerContainerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.answer_container);
        // The answer container fragment holds the fragment for the screen's answer type in its
        // child container.
        return answer.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Answers the screen that the click started for a result with the given text. */
    private void enterText(HomeworkDetailActivity activity, int button, String text) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult input = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiLineTextInputActivity.class.getName(), input.intent.getComponent().getClassName());
        // Pausing before the result and resuming after it follows the order in which a real
        // activity gets a result back.
        controller.pause();
        shadowOf(activity).receiveResult(input.intent, Activity.RESULT_OK, new Intent().putExtra("extra_input", text));
        controller.resume();
    }

    private JsonObject submitted(HomeworkDetailActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_submit);
        waitFor(activity::isFinishing);
        // The homework is looked up by the extra_task_id of the screen's intent.
        return cloud.getHomework(activity.getIntent().getStringExtra("extra_task_id"));
    }

    @Test
    public void textAnswerIsSubmitted() {
        HomeworkDetailActivity activity = open("1");
        enterText(activity, R.id.btn_do, "Forty-two");

        JsonObject homework = submitted(activity);
        // A submitted text answer leaves a tsTatus of 1 and an answerUrl that holds the entered
        // text itself.
        assertEquals("1", homework.get("tsTatus").getAsString());
        assertEquals("Forty-two", homework.getAsJsonArray("answerList").get(0).getAsJsonObject()
                .get("answerUrl").getAsString());
    }

    @Test
    public void croppedImageIsSubmittedAsFile() throws IOException {
        HomeworkDetailActivity activity = open("0");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6, (byte) 0xFF, (byte) 0xD9};
        // The cropped file is written to the cache beforehand, and the crop result below only
        // points at it.
        File cropped = new File(app.getCacheDir(), "cropped_1500000000000_1.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(image);
        }
        ((ImageAnswerFragment) answerChild(activity)).onImagePicked(Uri.parse("content://media/external/images/1"));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_output_uri", Uri.fromFile(cropped)));

        JsonObject homework = submitted(activity);
        String url = homework.getAsJsonArray("answerList").get(0).getAsJsonObject().get("answerUrl").getAsString();
        assertArrayEquals(image, cloud.getFile(url));
    }

    /** The video store as the picker leaves it: one 3GPP clip whose file the transcoder reads. */
    public static class VideoStore extends ContentProvider {
        /**
         * The last cursor handed out, so the test can check whether the app closed it.
         */
        static Cursor lastQuery;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Values go into the cursor by position, so the app's projection must list five
            // columns in this order; MatrixCursor rejects a row whose length differs from the
            // column count.
            cursor.addRow(new Object[]{7, clip(getContext()).getPath(), 2048, 3000, "video/3gpp"});
            return lastQuery = cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the clip file read-only; the transcoding test maps its descriptor to the
            // extractor track it registers.
            return ParcelFileDescriptor.open(clip(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        static File clip(Context context) {
            return new File(context.getCacheDir(), "clip.3gp");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "video/3gpp";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens a video homework and picks the store's clip on it. */
    private HomeworkDetailActivity pickVideo() throws IOException {
        HomeworkDetailActivity activity = open("2");
        // Creates the clip file empty, so that openFile can open it.
        new FileOutputStream(VideoStore.clip(app)).close();
        Robolectric.buildContentProvider(VideoStore.class).create("media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_add_video).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // The app must close the cursor it queried for the picked video.
        assertTrue(VideoStore.lastQuery.isClosed());
        return activity;
    }

    @Test
    public void pickedVideoIsTranscodedTo720pAndSent() throws IOException {
        // The device: the clip is three 1080p H.264 frames of one byte each, the decoder makes a
        // byte into a frame of that shade, the encoder takes 720p frames and keeps their last byte.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("clip"),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), new byte[]{10, 20, 30});
        // The decoder takes 1 byte of input and gives 1920*1080*3/2 = 3110400 bytes of output.
        // in.get(0) reads without moving the position, so the loop fills the whole frame with that
        // one byte.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1,
                1920 * 1080 * 3 / 2, (in, out) -> {
                    while (in.hasRemaining() && out.hasRemaining()) {
                        out.put(in.get(0));
                    }
                }));
        // The encoder takes frames of 1280*720*3/2 = 1382400 bytes and emits only the last byte,
        // and only for a frame of exactly that size, so a frame not scaled to 720p gives no
        // output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                1280 * 720 * 3 / 2, 1, (in, out) -> {
                    if (in.remaining() == 1280 * 720 * 3 / 2) {
                        out.put(in.get(in.limit() - 1));
                    }
                }));

        JsonObject homework = submitted(pickVideo());
        assertEquals("1", homework.get("tsTatus").getAsString());
        String url = homework.getAsJsonArray("answerList").get(0).getAsJsonObject().get("answerUrl").getAsString();
        // The upload must hold the three shades in order and be typed as video/mp4.
        assertArrayEquals(new byte[]{10, 20, 30}, cloud.getFile(url));
        assertEquals("video/mp4", cloud.getFileType(url));
    }

    @Test
    public void videoThatCannotBeTranscodedIsNotSent() throws IOException {
        // This test registers no decoder or encoder, so transcoding fails; the screen must stay
        // open, show the upload-failed toast and leave the answer list empty.
        HomeworkDetailActivity activity = pickVideo();
        shadowOf(activity).clickMenuItem(R.id.menu_submit);
        waitFor(() -> app.getString(R.string.upload_video_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, cloud.getHomework(activity.getIntent().getStringExtra("extra_task_id"))
                .getAsJsonArray("answerList").size());
    }

    @Test
    public void recordedVoiceIsShownAndSubmittedAsTheMp3() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        HomeworkDetailActivity activity = open("3");
        VoiceRecordingView recorder = activity.findViewById(R.id.v_record);
        View mic = recorder.findViewById(R.id.layout_mic);
        long t = SystemClock.uptimeMillis();
        // Unlike the quiz test, this dispatches the touch to the mic view itself.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String mp3 = recorder.getVoiceFilePath();
        // What the device's media reader would find in the file: about a second.
        ShadowMediaMetadataRetriever.addMetadata(mp3, MediaMetadataRetriever.METADATA_KEY_DURATION, "1200");
        Thread.sleep(1200);
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> activity.findViewById(R.id.layout_voice_play).isShown());

        // The 1200 ms reading must be shown as 1''.
        assertEquals("1''", ((TextView) activity.findViewById(R.id.tv_length)).getText().toString());
        // Once recording ends, the recording view hides and the playback layout shows.
        assertFalse(recorder.isShown());
        byte[] recorded = Files.readAllBytes(new File(mp3).toPath());
        JsonObject homework = submitted(activity);
        String url = homework.getAsJsonArray("answerList").get(0).getAsJsonObject().get("answerUrl").getAsString();
        assertArrayEquals(recorded, cloud.getFile(url));
        assertEquals(0xFF, recorded[0] & 0xFF);
    }

    @Test
    public void backAsksOnlyWhenTheAnswerChanged() {
        HomeworkDetailActivity unchanged = open("1");
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        HomeworkDetailActivity changed = open("1");
        enterText(changed, R.id.btn_do, "Draft");
        changed.onBackPressed();
        assertFalse(changed.isFinishing());
        // The dialog's positive button confirms leaving, and the screen then finishes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(changed::isFinishing);
    }

    @Test
    public void emptyMessageCardSendsTheFirstMessage() {
        HomeworkDetailActivity activity = open("1");
        enterText(activity, R.id.btn_add, "Is page 3 included?");

        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.message_container)
                instanceof MessageFragment);
        TextView content = activity.findViewById(R.id.message_container).findViewById(R.id.tv_content);
        assertEquals("Is page 3 included?", content.getText().toString());
        // The first message also raises the homework's msgCount in the cloud to 1.
        assertEquals("1", cloud.getHomework(activity.getIntent().getStringExtra("extra_task_id"))
                .get("msgCount").getAsString());
    }

    @Test
    public void signatureAndRecordedVoiceOutliveARotation() throws Exception {
        HomeworkDetailActivity activity = open("3");
        File sign = new File(app.getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(sign)) {
            // A 4 by 4 bitmap saved as PNG is enough to give the signature view a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_sign).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("extra_image_path", sign.getPath()));
        File mp3 = new File(app.getCacheDir(), "answer.mp3");
        // The MP3 is written directly and handed to the fragment as a finished recording, with a
        // 1200 ms duration registered for its path.
        Files.write(mp3.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 1, 2});
        ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1200");
        ((HomeworkVoiceAnswerFragment) answerChild(activity)).onRecordFinish(mp3.getPath(), 1);

        // recreate rebuilds the activity as a rotation does, and the signature, the voice length
        // and the submit must all come through.
        HomeworkDetailActivity rotated = controller.recreate().get();
        assertNotNull(((ImageView) rotated.findViewById(R.id.iv_sign)).getDrawable());
        assertEquals("1''", ((TextView) rotated.findViewById(R.id.tv_length)).getText().toString());
        JsonObject homework = submitted(rotated);
        // The signature is uploaded as a file of its own, found through the homework's signature
        // field.
        assertArrayEquals(Files.readAllBytes(sign.toPath()), cloud.getFile(homework.get("signature").getAsString()));
    }
}
