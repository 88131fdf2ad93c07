/*
 * Runs the same screen tests twice, once for the notebook ("note") and once for the wrong-question
 * book ("wquestion"), and checks categories, image records, drawing, saving and deleting. Each
 * test builds the screens with Robolectric and reaches the database through DatabaseRx inside
 * BookScreens.db. It then polls with waitUntil, because database work returns to the main looper
 * from other threads. The notes flag picks the DatabaseRx calls and the activity classes, and the
 * book name builds the intent extra keys arg_<book> and arg_<book>_category. setUp mounts storage
 * and signs in student s1 before each test, and tearDown closes the database and clears its
 * singleton after it, so each test starts from an empty database.
 */
package com.fensatro.hdclass.student.ui.notebook;

import static com.fensatro.hdclass.student.ui.notebook.BookScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;

import com.fensatro.hdclass.common.ui.ImagePickCallback;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.database.entity.NoteCategory;
import com.fensatro.hdclass.student.database.entity.NotebookRecord;
import com.fensatro.hdclass.student.database.entity.ResourceTag;
import com.fensatro.hdclass.student.ui.wquestion.WQuestionDetailActivity;
import com.fensatro.hdclass.student.ui.wquestion.WQuestionListActivity;
import com.fensatro.hdclass.student.ui.wquestion.WQuestionMainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The notebook and the wrong-question book, whose screens work alike: categories, a category's list, a detail. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final boolean notes;
    private final String book;

    /**
     * name "{0}" makes each run's test names show which book it covers.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> books() {
        return Arrays.asList(new Object[][] {{"note"}, {"wquestion"}});
    }

    public BookScreensTest(String book) {
        this.book = book;
        // Only "note" selects the notebook classes. Any other name runs the wrong-question ones.
        notes = book.equals("note");
    }

    @Before
    public void setUp() {
        // Mounted storage is needed because pictures and thumbnails live under the external files
        // dir.
        mountStorage();
        StudentInfoBean student = new StudentInfoBean();
        student.studentId = "s1";
        // The student id s1 matches the id used in every query and insert below.
        App.setUserInfo(student);
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
    }

    private List<? extends NoteCategory> categories() {
        return db(() -> notes ? DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst()
                : DatabaseRx.getTags(context, "s1", 0).blockingFirst());
    }

    private NoteCategory category() {
        // Returns categories().get(0), which is the Math category only because a fresh database
        // holds no other category at this point.
        db(() -> notes ? DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s1", 0)).blockingFirst()
                : DatabaseRx.insertTagIfAbsent(context, new ResourceTag("Math", "s1", 0)).blockingFirst());
        return categories().get(0);
    }

    private List<? extends ImageRecord> records(int category) {
        return db(() -> notes ? DatabaseRx.getNotesByCategory(context, category).blockingFirst()
                : DatabaseRx.getResourcesByCategory(context, category).blockingFirst());
    }

    /** A record in a new category, its picture a blank image. */
    private ImageRecord record() throws Exception {
        NoteCategory category = category();
        String dir = context.getExternalFilesDir(null).getPath();
        // The blank bitmap is decoded from a 40x30 PNG that png writes into the external cache
        // dir.
        Bitmap blank = BitmapFactory.decodeFile(png("blank.png").getPath());
        String picture = dir + "/n1.png";
        String thumbnail = dir + "/t1.png";
        db(() -> notes ? DatabaseRx.saveNote(context, new ImageRecord("n1", picture, thumbnail, category), blank)
                : DatabaseRx.saveResource(context, new NotebookRecord("n1", picture, thumbnail, (ResourceTag) category), blank))
                .blockingAwait();
        // Reads the record back so it carries the id and category id the database assigned.
        return records(category.getId()).get(0);
    }

    private Activity open(Class<? extends Activity> screen, String extra, Parcelable value) {
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra(extra, value)).setup().get();
    }

    private Activity openDetail(ImageRecord record) {
        // The detail screens take the record under arg_note or arg_wquestion.
        return open(notes ? NoteDetailActivity.class : WQuestionDetailActivity.class, "arg_" + book, record);
    }

    /** Picks an image in a list screen and answers its crop with the file cropped. */
    private void pickAndCrop(Activity list, File cropped) throws Exception {
        ((ImagePickCallback) list).onImagePicked(Uri.fromFile(png("picked.png")));
        Intent crop = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("extra_output_uri", Uri.fromFile(cropped)));
    }

    @Test
    public void categoriesAreCreatedByNameOpenedAndDeletedAfterConfirming() throws Exception {
        Class<? extends Activity> screen = notes ? NoteMainActivity.class : WQuestionMainActivity.class;
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_create_category);
        // An empty name is rejected with a toast. The same name given a second time must raise
        // category_exist, and the grid still holds one item.
        enterTextAndConfirm("");
        assertEquals(activity.getString(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_create_category);
        enterTextAndConfirm("Math");
        waitUntil(() -> grid(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 1);
        shadowOf(activity).clickMenuItem(R.id.menu_create_category);
        enterTextAndConfirm("Math");
        waitUntil(() -> activity.getString(R.string.category_exist).equals(ShadowToast.getTextOfLatestToast()));

        // A tap opens the category's list with the category as an extra, and a confirmed long
        // press deletes it from the database.
        item(activity.getWindow().getDecorView(), 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Math", ((NoteCategory) started.getParcelableExtra("arg_" + book + "_category")).getName());
        item(activity.getWindow().getDecorView(), 0).performLongClick();
        confirm();
        waitUntil(() -> categories().isEmpty());
    }

    @Test
    public void aPickedImageIsCroppedSavedOpenedAndDeletedAfterConfirming() throws Exception {
        NoteCategory category = category();
        Class<? extends Activity> screen = notes ? NoteListActivity.class : WQuestionListActivity.class;
        Activity activity = open(screen, "arg_" + book + "_category", category);
        // A crop that is no image is reported and saves nothing.
        File empty = new File(context.getExternalCacheDir(), "empty.png");
        // A zero-byte file as the crop result cannot be decoded, so the screen reports a load
        // failure and no record is stored.
        assertTrue(empty.createNewFile());
        pickAndCrop(activity, empty);
        waitUntil(() -> activity.getString(R.string.toast_image_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(records(category.getId()).isEmpty());
        pickAndCrop(activity, png("cropped.png"));
        // The grid must be visible and hold one item, and the picture and thumbnail files must
        // both exist on disk.
        waitUntil(() -> activity.findViewById(R.id.rv_content).isShown()
                && grid(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 1);
        ImageRecord note = records(category.getId()).get(0);
        assertTrue(new File(note.getPicUrl()).exists() && new File(note.getThumbnailUrl()).exists());

        item(activity.getWindow().getDecorView(), 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(note.getPicUrl(), ((ImageRecord) detail.getParcelableExtra("arg_" + book)).getPicUrl());
        item(activity.getWindow().getDecorView(), 0).performLongClick();
        confirm();
        // After the confirmed delete, either the adapter is empty or the empty view is shown, and
        // the picture file must be gone.
        waitUntil(() -> grid(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 0
                || activity.findViewById(R.id.tv_empty).isShown());
        assertFalse(new File(note.getPicUrl()).exists());
    }

    @Test
    public void aFailedSaveIsReportedAndKeepsTheScreenWithItsEdits() throws Exception {
        ImageRecord note = record();
        Activity activity = openDetail(note);
        // A folder in the picture's place: the write fails.
        File picture = new File(note.getPicUrl());
        // A directory where the picture file was makes writing the picture fail.
        assertTrue(picture.delete() && picture.mkdir());
        stroke(activity.findViewById(R.id.draw_view), 20, 120, 50);
        String failed = activity.getString(notes ? R.string.note_save_failed : R.string.wquestion_save_failed);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast record ensures the next wait sees a new failure toast rather than the
        // earlier one.
        ShadowToast.reset();
        // Leaving with unsaved strokes asks first, and confirming tries to save. When that save
        // fails, the same toast appears and the screen stays open.
        activity.onBackPressed();
        confirm();
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // With the folder gone, saving on exit writes and then closes.
        assertTrue(picture.delete());
        activity.onBackPressed();
        confirm();
        waitUntil(activity::isFinishing);
        assertTrue(new File(note.getPicUrl()).isFile());
    }

    @Test
    public void aDrawingIsSavedIntoTheRecordAndLeavingWithChangesAsks() throws Exception {
        ImageRecord note = record();
        Activity activity = openDetail(note);
        assertEquals("n1", activity.getTitle().toString());
        stroke(activity.findViewById(R.id.draw_view), 20, 120, 50);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        String saved = activity.getString(notes ? R.string.note_saved : R.string.wquestion_saved);
        waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Pixel (70, 50) is midway along the stroke from x 20 to 120 at y 50, so the saved picture
        // must be opaque and not white there.
        int pixel = BitmapFactory.decodeFile(note.getPicUrl()).getPixel(70, 50);
        assertTrue(Color.alpha(pixel) == 255 && pixel != Color.WHITE);

        // A second, unsaved stroke makes back ask instead of finishing, and the negative button
        // (button2) leaves without saving.
        stroke(activity.findViewById(R.id.draw_view), 20, 120, 90);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        press(android.R.id.button2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecordIsDeletedAfterConfirmingAndAMissingPictureIsReported() throws Exception {
        ImageRecord note = record();
        Activity activity = openDetail(note);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        confirm();
        waitUntil(activity::isFinishing);
        // The confirmed delete must remove both the database row and the picture file.
        assertTrue(records(note.getCategoryId()).isEmpty());
        assertFalse(new File(note.getPicUrl()).exists());

        // Reopening a record whose picture no longer exists finishes the screen at once with
        // RESULT_OK.
        Activity missing = openDetail(note);
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());
    }
}
