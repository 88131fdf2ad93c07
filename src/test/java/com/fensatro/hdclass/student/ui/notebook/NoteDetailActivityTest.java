package com.fensatro.hdclass.student.ui.notebook;

import static com.fensatro.hdclass.student.ui.notebook.BookScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.database.entity.NoteCategory;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteDetailActivityTest {
    private final android.content.Context context = RuntimeEnvironment.getApplication();
    private ImageRecord note;

    @Before
    public void setUp() throws Exception {
        mountStorage();
        String white = png("blank.png").getPath();
        note = db(() -> {
            DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s1", 0)).blockingFirst();
            NoteCategory category = DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst().get(0);
            File dir = context.getExternalFilesDir(null);
            DatabaseRx.saveNote(context, new ImageRecord("n1", dir + "/n1.png", dir + "/t1.png", category),
                    BitmapFactory.decodeFile(white)).blockingAwait();
            return DatabaseRx.getNotesByCategory(context, category.getId()).blockingFirst().get(0);
        });
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
    }

    private NoteDetailActivity open(ImageRecord record) {
        Intent intent = new Intent(context, NoteDetailActivity.class).putExtra("arg_note", record);
        return Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aDrawingIsSavedIntoTheNoteAndLeavingWithChangesAsks() throws Exception {
        NoteDetailActivity activity = open(note);
        assertEquals("n1", activity.getTitle().toString());
        stroke(activity.findViewById(R.id.draw_view), 20, 120, 50);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        waitUntil(() -> activity.getString(R.string.note_saved).equals(ShadowToast.getTextOfLatestToast()));
        int saved = BitmapFactory.decodeFile(note.getPicUrl()).getPixel(70, 50);
        assertTrue(Color.alpha(saved) == 255 && saved != Color.WHITE);

        stroke(activity.findViewById(R.id.draw_view), 20, 120, 90);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        press(android.R.id.button2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNoteIsDeletedAfterConfirmingAndAMissingPictureIsReported() throws Exception {
        NoteDetailActivity activity = open(note);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        confirm();
        waitUntil(activity::isFinishing);
        assertTrue(db(() -> DatabaseRx.getNotesByCategory(context, note.getCategoryId()).blockingFirst()).isEmpty());
        assertFalse(new File(note.getPicUrl()).exists());

        NoteDetailActivity missing = open(note);
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(missing).getResultCode());
    }
}
