/*
 * Tests the homework signature screen with the drawing helpers from WhiteBoardActivityTest. A
 * stroke enables clear; done saves the board as a PNG whose path comes back in extra_image_path; a
 * broken cache folder gives no result and a failure toast; back with ink on the board asks before
 * leaving. Native graphics mode makes the saved pixels real, so the stroke's colour can be
 * checked.
 */
package com.fensatro.hdclass.common.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.homework.HomeworkSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkSignatureActivityTest {

    @Test
    public void signatureIsSavedAsPngAndReturned() throws Exception {
        // Reports external storage as mounted so the save is not refused for lack of storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeworkSignatureActivity activity =
                Robolectric.buildActivity(HomeworkSignatureActivity.class).setup().get();
        // Drains layout and posted work so the drawing view has a size before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty board clear starts disabled and turns on after the first stroke.
        assertFalse(activity.findViewById(R.id.btn_clear).isEnabled());
        // A horizontal stroke at y 50 from x 20 to 120; its midpoint (70, 50) is checked in the
        // saved image.
        WhiteBoardActivityTest.stroke(activity.findViewById(R.id.v_draw), 20, 120, 50);
        assertTrue(activity.findViewById(R.id.btn_clear).isEnabled());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra_image_path");
        assertTrue(path.endsWith(".png"));
        Bitmap saved = WhiteBoardActivityTest.saved(path);
        // The signature must be saved in black.
        assertEquals(Color.BLACK, saved.getPixel(70, 50));
    }

    @Test
    public void signatureThatCannotBeWrittenIsNotReturned() throws Exception {
        HomeworkSignatureActivity activity =
                Robolectric.buildActivity(HomeworkSignatureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WhiteBoardActivityTest.stroke(activity.findViewById(R.id.v_draw), 20, 120, 50);
        // Replaces the external cache folder with a plain file after drawing, so the save has
        // nowhere to write.
        WhiteBoardActivityTest.breakCache(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        WhiteBoardActivityTest.assertNotSaved(activity);
    }

    @Test
    public void backWithASignatureAsksAndLeavesWithoutOne() {
        HomeworkSignatureActivity activity =
                Robolectric.buildActivity(HomeworkSignatureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WhiteBoardActivityTest.stroke(activity.findViewById(R.id.v_draw), 20, 120, 50);

        // With a stroke on the board back does not leave at once but shows a dialog.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves without saving, so the result stays cancelled.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
