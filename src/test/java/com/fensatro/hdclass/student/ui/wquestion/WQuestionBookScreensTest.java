package com.fensatro.hdclass.student.ui.wquestion;

import static com.fensatro.hdclass.student.ui.notebook.BookScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfo2;
import com.fensatro.hdclass.student.database.DatabaseRx;
import com.fensatro.hdclass.student.database.entity.NotebookRecord;
import com.fensatro.hdclass.student.database.entity.ResourceTag;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WQuestionBookScreensTest {

    @Before
    public void setUp() {
        mountStorage();
        StudentInfo2 student = new StudentInfo2();
        student.studentId = "s1";
        App.setUserInfo(student);
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
    }

    private static List<ResourceTag> categories() {
        return db(() -> DatabaseRx.getTags(RuntimeEnvironment.getApplication(), "s1", 0).blockingFirst());
    }

    private static ResourceTag category() {
        db(() -> DatabaseRx.insertTagIfAbsent(RuntimeEnvironment.getApplication(), new ResourceTag("Math", "s1", 0)).blockingFirst());
        return categories().get(0);
    }

    @Test
    public void categoriesAreCreatedByNameOpenedAndDeletedAfterConfirming() throws Exception {
        WQuestionMainActivity activity = Robolectric.buildActivity(WQuestionMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_create_category);
        enterTextAndConfirm("");
        assertEquals(activity.getString(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_create_category);
        enterTextAndConfirm("Math");
        waitUntil(() -> grid(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 1);
        shadowOf(activity).clickMenuItem(R.id.menu_create_category);
        enterTextAndConfirm("Math");
        waitUntil(() -> activity.getString(R.string.category_exist).equals(ShadowToast.getTextOfLatestToast()));

        item(activity.getWindow().getDecorView(), 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Math", ((ResourceTag) started.getParcelableExtra("arg_wquestion_category")).getName());
        item(activity.getWindow().getDecorView(), 0).performLongClick();
        confirm();
        waitUntil(() -> categories().isEmpty());
    }

    @Test
    public void aPickedImageIsCroppedSavedOpenedAndDeletedAfterConfirming() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WQuestionListActivity.class)
                .putExtra("arg_wquestion_category", category());
        WQuestionListActivity activity = Robolectric.buildActivity(WQuestionListActivity.class, intent).setup().get();
        activity.onImagePicked(Uri.fromFile(png("picked.png")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("extra_output_uri", Uri.fromFile(png("cropped.png"))));
        waitUntil(() -> activity.findViewById(R.id.rv_content).isShown()
                && grid(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 1);
        NotebookRecord note = db(() -> DatabaseRx.getResourcesByCategory(activity, categories().get(0).getId()).blockingFirst()).get(0);
        assertTrue(new File(note.getPicUrl()).exists() && new File(note.getThumbnailUrl()).exists());

        item(activity.getWindow().getDecorView(), 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(note.getPicUrl(), ((NotebookRecord) detail.getParcelableExtra("arg_wquestion")).getPicUrl());
        item(activity.getWindow().getDecorView(), 0).performLongClick();
        confirm();
        waitUntil(() -> grid(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 0
                || activity.findViewById(R.id.tv_empty).isShown());
        assertFalse(new File(note.getPicUrl()).exists());
    }
}
