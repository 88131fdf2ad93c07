/*
 * Runs the quiz screen for each question type against the connected server and checks the
 * SubmitQuizReq it sends. openQuiz writes a blue question image, pushes a quiz start for quiz 7
 * with the given question ids and opens the screen; submit() taps the menu and parses the next
 * quiz/submitQuiz request. The photo, voice and notebook tests also feed activity results, audio
 * input and a database through Robolectric shadows and the BookScreens helpers. closeDatabase
 * resets that shared state after each test.
 */
package com.fensatro.hdclass.student.ui.clazz.quiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.quiz.Quiz.QuestionType;
import com.fensatro.hdclass.api.quiz.StartQuiz.StartQuizStudentEvent;
import com.fensatro.hdclass.api.quiz.SubmitQuiz.SubmitQuizReq;
import com.fensatro.hdclass.common.voice.view.VoiceRecordingView;
import com.fensatro.hdclass.common.whiteboard.WhiteBoardFragment;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.database.entity.NoteCategory;
import com.fensatro.hdclass.student.ui.clazz.BoardScreensTest;
import com.fensatro.hdclass.student.ui.clazz.ClassroomTest;
import com.fensatro.hdclass.student.ui.notebook.BookScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest extends ClassroomTest {

    @After
    public void closeDatabase() throws Exception {
        // The database, the audio source and the user are static, so each one is reset here or it
        // would carry over into the next test.
        BookScreens.closeDatabase();
        ShadowAudioRecord.clearSource();
        App.setUserInfo(null);
    }

    private QuizActivity openQuiz(QuestionType type, Integer... questionIds) throws Exception {
        File image = new File(app.getExternalCacheDir(), "question.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 60 by 40 image filled with blue, so the colour of the middle pixel tells whether
            // the question image was drawn; see isBlue.
            Bitmap question = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            question.eraseColor(Color.BLUE);
            question.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(QuizActivity.class, push(ClassEvent.newBuilder().setStartQuiz(StartQuizStudentEvent.newBuilder()
                .setQuizId(7).setQuestionType(type).setCanSubmit(true).addAllQuestionIds(Arrays.asList(questionIds))
                .setImageUrl(Uri.fromFile(image).toString()))));
    }

    private SubmitQuizReq submit(QuizActivity quiz) throws Exception {
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        return SubmitQuizReq.parseFrom(request("quiz/submitQuiz"));
    }

    private ListView rows(QuizActivity quiz) {
        ListView list = quiz.findViewById(R.id.lv_selection);
        // populateItems lays out the list rows, so getChildAt returns views that can be tapped.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void singleChoiceAsksBeforeSubmittingAMissingAnswerThenSendsTheChosenLetter() throws Exception {
        QuizActivity quiz = openQuiz(QuestionType.SINGLE_SELECTION, 11, 12);
        ListView list = rows(quiz);
        list.getChildAt(0).findViewById(R.id.tb_a).performClick();
        // On a single-choice question the second tap replaces the first, so B is the answer sent.
        list.getChildAt(0).findViewById(R.id.tb_b).performClick();

        // Question 12 is left unanswered, so the submit must ask for confirmation first and send
        // nothing until it is confirmed.
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(server.received().stream().noneMatch(r -> r.path.equals("quiz/submitQuiz")));
        confirm.findViewById(android.R.id.button1).performClick();

        SubmitQuizReq sent = SubmitQuizReq.parseFrom(request("quiz/submitQuiz"));
        assertEquals(7, sent.getQuizId());
        assertEquals(11, sent.getQuestions(0).getQuestionId());
        assertEquals("B", sent.getQuestions(0).getStringAnswer());
        // The unanswered question is still sent, with an empty string as its answer.
        assertEquals("", sent.getQuestions(1).getStringAnswer());
        // After the submit, the first row's options are disabled.
        await(() -> !list.getChildAt(0).findViewById(R.id.tb_c).isEnabled());
        stop(ClassEvent.Scene.QUIZ, quiz);
    }

    @Test
    public void multipleChoiceTrueFalseAndBlanksSendWhatWasAnswered() throws Exception {
        QuizActivity quiz = openQuiz(QuestionType.MULTIPLE_SELECTION, 21);
        ListView list = rows(quiz);
        list.getChildAt(0).findViewById(R.id.tb_c).performClick();
        list.getChildAt(0).findViewById(R.id.tb_a).performClick();
        // The letters come out as AC although C was tapped first.
        assertEquals("AC", submit(quiz).getQuestions(0).getStringAnswer());

        quiz = openQuiz(QuestionType.TRUE_FALSE, 31);
        rows(quiz).getChildAt(0).findViewById(R.id.tb_false).performClick();
        // The false button is sent as the answer 0.
        assertEquals("0", submit(quiz).getQuestions(0).getStringAnswer());

        QuizActivity blanks = openQuiz(QuestionType.FILL_IN_THE_BLANK, 41);
        blanks.findViewById(R.id.tv_answer).performClick();
        // The blank opens a text input screen, and its result under extra_input becomes the
        // answer.
        Intent input = shadowOf(blanks).getNextStartedActivity();
        shadowOf(blanks).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("extra_input", "Paris"));
        SubmitQuizReq sent = submit(blanks);
        assertEquals(41, sent.getQuestions(0).getQuestionId());
        assertEquals("Paris", sent.getQuestions(0).getStringAnswer());
        await(() -> !blanks.findViewById(R.id.tv_answer).isEnabled());
    }

    /** Whether the question image (blue) shows in the middle of the picture. */
    private static boolean isBlue(Bitmap picture) {
        // Samples the single pixel at the centre, which is (30, 20) for the 60 by 40 question
        // image itself.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == Color.BLUE;
    }

    /**
     * Native graphics mode makes bitmaps hold real pixels, which the blue checks on the page
     * capture and on the sent thumbnail need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subjectiveSendsTheDrawingAndAPngThumbnail() throws Exception {
        QuizActivity quiz = openQuiz(QuestionType.SUBJECTIVE, 51);
        BaseQuizFragment page = (BaseQuizFragment) quiz.getSupportFragmentManager().findFragmentByTag(BaseQuizFragment.TAG);
        // The capture turns blue only once the question image has loaded into the page, so the
        // stroke is drawn after that point.
        await(() -> isBlue(page.captureBitmap()));
        BoardScreensTest.stroke(page.getChildFragmentManager().findFragmentByTag(WhiteBoardFragment.TAG));

        SubmitQuizReq.Question sent = submit(quiz).getQuestions(0);
        assertEquals(51, sent.getQuestionId());
        // The drawing travels as UTF-8 JSON, whose drawboard.draws array must hold the single
        // stroke drawn above.
        JSONObject drawing = new JSONObject(sent.getByteAnswer().toStringUtf8()).getJSONObject("drawboard");
        assertEquals(1, drawing.getJSONArray("draws").length());
        // Bytes 1 to 3 of a PNG file spell PNG, so this checks the thumbnail's format; the next
        // line decodes it to check that it still shows the question image.
        assertEquals("PNG", sent.getThumbnail().substring(1, 4).toStringUtf8());
        assertTrue(isBlue(BitmapFactory.decodeByteArray(sent.getThumbnail().toByteArray(), 0, sent.getThumbnail().size())));
    }

    private File file(String name, byte[] content) throws Exception {
        File file = new File(app.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void photoFromTheAlbumIsCroppedAndTheCropIsSent() throws Exception {
        // Camera and storage permissions are granted up front, so the album button goes straight
        // to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuizActivity quiz = openQuiz(QuestionType.TAKE_A_PHOTO, 61);
        quiz.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(quiz).getNextStartedActivityForResult();
        Uri picked = Uri.fromFile(file("picked.jpg", new byte[]{1, 2, 3}));
        shadowOf(quiz).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(quiz).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits of the request code and drops any fragment index the
        // support library packs into the upper bits.
        assertEquals(10103, crop.requestCode & 0xffff);
        // The crop screen must be started with the URI of the picked image.
        assertEquals(picked, crop.intent.getParcelableExtra("extra_crop_image_uri"));
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 9, (byte) 0xFF, (byte) 0xD9};
        File output = file("crop.jpg", cropped);
        shadowOf(quiz).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_output_uri", Uri.fromFile(output)));

        // A crop that can no longer be read is not sent as an empty answer.
        assertTrue(output.delete());
        // With the cropped file deleted, the submit must show the request-failed toast and send no
        // request.
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        await(() -> app.getString(R.string.error_request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.received().stream().noneMatch(r -> r.path.equals("quiz/submitQuiz")));
        // Writing the crop back under the same name lets the next submit read it.
        file("crop.jpg", cropped);

        SubmitQuizReq.Question sent = submit(quiz).getQuestions(0);
        assertEquals(61, sent.getQuestionId());
        assertArrayEquals(cropped, sent.getByteAnswer().toByteArray());
    }

    @Test
    public void voiceSendsTheRecordedMp3AndItsLength() throws Exception {
        // The microphone: silence, at the pace of a real one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Blocks for as long as size samples take at 44100 per second, so 4410 samples
                // take 100 ms, and reports all of them as read without writing to the buffer.
                LockSupport.parkNanos(size * 1000000000L / 44100);
                return size;
            }
        });
        QuizActivity quiz = openQuiz(QuestionType.VOICE, 71);
        VoiceRecordingView recorder = quiz.findViewById(R.id.v_voice_record);
        View mic = recorder.findViewById(R.id.layout_mic);
        long t = SystemClock.uptimeMillis();
        // The touches go straight to the view's onTouch with the mic view as their source; the
        // down event starts recording.
        recorder.onTouch(mic, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The device's media framework reads the length of the MP3 that is being written.
        String mp3 = recorder.getVoiceFilePath();
        // Registers a duration of 1500 ms for this path with the shadow retriever.
        ShadowMediaMetadataRetriever.addMetadata(mp3, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        // Recording runs in real time, so the thread sleeps for 1.6 s between the down and up
        // events.
        Thread.sleep(1600);
        recorder.onTouch(mic, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> quiz.findViewById(R.id.v_voice_play).getVisibility() == View.VISIBLE);

        SubmitQuizReq.Question sent = submit(quiz).getQuestions(0);
        assertEquals(71, sent.getQuestionId());
        assertArrayEquals(Files.readAllBytes(new File(mp3).toPath()), sent.getByteAnswer().toByteArray());
        assertEquals(0xFF, sent.getByteAnswer().byteAt(0) & 0xFF);
        // With a 1500 ms reading and a 1.6 s hold, the duration sent is expected to be 2 seconds.
        assertEquals(2, sent.getVoiceDuration().getSeconds());
    }

    private List<ImageRecord> notes() {
        // Looks up the note categories of student s1 with page 0; while there are none, the note
        // list is empty.
        List<NoteCategory> subjects = BookScreens.db(() -> DatabaseRx.getNoteCategories(app, "s1", 0).blockingFirst());
        return subjects.isEmpty() ? Arrays.asList() : BookScreens.db(() ->
                DatabaseRx.getNotesByCategory(app, subjects.get(0).getId()).blockingFirst());
    }

    @Test
    public void theQuestionIsSavedToTheNotebookFromTheQuizAndFromItsPreview() throws Exception {
        // Storage is mounted and the user gets the studentId s1, which is the id that notes()
        // queries.
        BookScreens.mountStorage();
        StudentInfoBean user = new StudentInfoBean();
        user.studentId = "s1";
        App.setUserInfo(user);
        QuizActivity quiz = openQuiz(QuestionType.TRUE_FALSE, 81);

        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_note));
        await(() -> app.getString(R.string.note_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, notes().size());
        // The note's category must be the quiz subject, Maths, which the server sends as part of
        // the class.
        assertEquals("Maths", notes().get(0).getCategoryName());
        assertTrue(new File(notes().get(0).getPicUrl()).exists());

        quiz.findViewById(R.id.iv_question).performClick();
        Intent[] started = new Intent[1];
        // This uses the same cached polling as push(): the first started intent is kept, so later
        // polls do not consume another one.
        await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent preview = started[0];
        assertEquals("Maths", preview.getStringExtra("extra_subject_name"));
        QuestionPreviewActivity page = Robolectric.buildActivity(QuestionPreviewActivity.class, preview).setup().get();
        // Clearing the toasts makes the next wait see only the toast from the preview's save.
        ShadowToast.reset();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_note));
        await(() -> app.getString(R.string.note_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Saving from the preview adds a second note instead of replacing the first one.
        assertEquals(2, notes().size());
    }
}
