/*
 * Robolectric tests of DatabaseRx over StudentDatabase, exercised the way screens call it: note
 * categories and tags, notes (ImageRecord) and wrong questions (NotebookRecord), each with image
 * and thumbnail files. setUp makes work aimed at the Android main-thread scheduler run at once on
 * the calling thread, so the blocking calls return their results directly. tearDown restores the
 * schedulers, closes the database and clears its static instance, so the next getInstance opens it
 * anew. One test does the same halfway through, to check that data survives a reopen.
 */
package com.fensatro.hdclass.student.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;


import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.database.entity.NoteCategory;
import com.fensatro.hdclass.student.database.entity.NotebookRecord;
import com.fensatro.hdclass.student.database.entity.ResourceTag;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Room database through DatabaseRx, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRxTest {
    /**
     * The application context, passed to every DatabaseRx call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Trampoline runs scheduled work inline, so results posted to the main thread still reach
        // blockingFirst and blockingAwait.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() throws Exception {
        RxAndroidPlugins.reset();
        closeDatabase();
    }

    /** Closes the database and drops its instance, as when the app's process ends. */
    private void closeDatabase() throws Exception {
        StudentDatabase.getInstance(context).close();
        // Clearing the private static sInstance by reflection makes the next getInstance build a
        // new database object instead of returning the closed one.
        Field instance = StudentDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void categoriesAndNotesOutliveTheAppsProcess() throws Exception {
        DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s1", 0)).blockingFirst();
        NoteCategory category = DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst().get(0);
        File dir = context.getExternalFilesDir(null);
        // saveNote takes the note's name, image path, thumbnail path and category, and writes the
        // bitmap to disk.
        DatabaseRx.saveNote(context, new ImageRecord("n1", dir + "/n1.png", dir + "/t1.png", category), bitmap()).blockingAwait();
        // From here on, DatabaseRx calls open the database again from its stored file.
        closeDatabase();

        // Opened again, the schema's identity is checked against the stored one.
        assertEquals("Math", DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst().get(0).getName());
        assertEquals("n1", DatabaseRx.getNotesByCategory(context, category.getId()).blockingFirst().get(0).getName());
    }

    /**
     * A blank 40x30 bitmap; its pixels do not matter to these tests.
     */
    static Bitmap bitmap() {
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void insertIfAbsentRefusesTheSameNameUserAndType() {
        // insertIfAbsent returns 0 on an insert and -1 when a row with the same name, user and
        // type exists. A different user ("s2") or a different type (1) counts as new, so user s1
        // ends with one type-0 category and one type-1 tag.
        assertEquals(0, (int) DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s1", 0)).blockingFirst());
        assertEquals(-1, (int) DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s1", 0)).blockingFirst());
        assertEquals(0, (int) DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s2", 0)).blockingFirst());
        assertEquals(0, (int) DatabaseRx.insertTagIfAbsent(context, new ResourceTag("Math", "s1", 0)).blockingFirst());
        assertEquals(-1, (int) DatabaseRx.insertTagIfAbsent(context, new ResourceTag("Math", "s1", 0)).blockingFirst());
        assertEquals(0, (int) DatabaseRx.insertTagIfAbsent(context, new ResourceTag("Math", "s1", 1)).blockingFirst());
        assertEquals(1, DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst().size());
        assertEquals(1, DatabaseRx.getTags(context, "s1", 1).blockingFirst().size());
    }

    @Test
    public void notesAreListedNewestFirstAndDeletedWithTheirFiles() {
        DatabaseRx.insertNoteCategoryIfAbsent(context, new NoteCategory("Math", "s1", 0)).blockingFirst();
        NoteCategory category = DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst().get(0);
        File dir = context.getExternalFilesDir(null);
        DatabaseRx.saveNote(context, new ImageRecord("n1", dir + "/n1.png", dir + "/t1.png", category), bitmap()).blockingAwait();
        DatabaseRx.saveNote(context, new ImageRecord("n2", dir + "/n2.png", dir + "/t2.png", category), bitmap()).blockingAwait();
        List<ImageRecord> notes = DatabaseRx.getNotesByCategory(context, category.getId()).blockingFirst();
        // n2 was saved after n1 and is listed first. Its category name is filled in from the
        // category.
        assertEquals("n2", notes.get(0).getName());
        assertEquals("Math", notes.get(0).getCategoryName());
        // Saving the note also wrote its thumbnail file.
        assertTrue(new File(dir, "t1.png").exists());

        // notes.get(1) is n1. Deleting it removes both of its files and its row.
        DatabaseRx.deleteNote(context, notes.get(1)).blockingAwait();
        assertFalse(new File(dir, "n1.png").exists());
        assertFalse(new File(dir, "t1.png").exists());
        assertEquals(1, DatabaseRx.getNotesByCategory(context, category.getId()).blockingFirst().size());

        // Deleting the category also removes the notes that remain in it.
        DatabaseRx.deleteNoteCategories(context, category).blockingAwait();
        assertTrue(DatabaseRx.getNoteCategories(context, "s1", 0).blockingFirst().isEmpty());
        assertTrue(DatabaseRx.getNotesByCategory(context, category.getId()).blockingFirst().isEmpty());
    }

    @Test
    public void wrongQuestionsAreSavedUpdatedAndDeletedWithTheirTag() {
        DatabaseRx.insertTagIfAbsent(context, new ResourceTag("Physics", "s1", 0)).blockingFirst();
        ResourceTag tag = DatabaseRx.getTags(context, "s1", 0).blockingFirst().get(0);
        File dir = context.getExternalFilesDir(null);
        DatabaseRx.saveResource(context, new NotebookRecord("q1", dir + "/q1.png", dir + "/qt1.png", tag), bitmap()).blockingAwait();
        NotebookRecord question = DatabaseRx.getResourcesByCategory(context, tag.getId()).blockingFirst().get(0);
        assertEquals("Physics", question.getCategoryName());

        // With the thumbnail gone, updateResource writes qt1.png again from the bitmap.
        new File(dir, "qt1.png").delete();
        DatabaseRx.updateResource(context, question, bitmap()).blockingAwait();
        assertTrue(new File(dir, "qt1.png").exists());

        // Deleting the tag drops its questions from the listing. deleteResource still removes the
        // question's image file afterwards.
        DatabaseRx.deleteTags(context, tag).blockingAwait();
        assertTrue(DatabaseRx.getResourcesByCategory(context, tag.getId()).blockingFirst().isEmpty());
        DatabaseRx.deleteResource(context, question).blockingAwait();
        assertFalse(new File(dir, "q1.png").exists());
    }
}
