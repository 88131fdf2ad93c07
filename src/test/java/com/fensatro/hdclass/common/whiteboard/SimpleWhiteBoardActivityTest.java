/*
 * Tests the simple white board screen, reusing the stroke, decode, break-cache and pixel helpers
 * of WhiteBoardActivityTest. Pen strokes, an eraser stroke, save and the image read back from the
 * result uri check pen and eraser; a broken cache checks a failed save; clear and back check
 * leaving without a result.
 */
package com.fensatro.hdclass.common.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleWhiteBoardActivityTest {

    @Test
    public void penThenEraserAndSaveReturnsTheImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SimpleWhiteBoardActivity activity =
                Robolectric.buildActivity(SimpleWhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView board = activity.findViewById(R.id.draw_view);
        // Save stays disabled while nothing is drawn.
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());

        // Two black strokes at y 50 and y 90; the eraser then runs over the second from x 10 to
        // 130, past both its ends, so its midpoint turns white while the first stays black.
        WhiteBoardActivityTest.stroke(board, 20, 120, 50);
        WhiteBoardActivityTest.stroke(board, 20, 120, 90);
        activity.findViewById(R.id.btn_eraser).performClick();
        WhiteBoardActivityTest.stroke(board, 10, 130, 90);
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved image's path is the result intent's data uri.
        Bitmap saved = WhiteBoardActivityTest.saved(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(Color.BLACK, saved.getPixel(70, 50));
        assertEquals(Color.WHITE, saved.getPixel(70, 90));
        // A successful save also closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatCannotWriteTheImageStaysOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SimpleWhiteBoardActivity activity =
                Robolectric.buildActivity(SimpleWhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WhiteBoardActivityTest.stroke(activity.findViewById(R.id.draw_view), 20, 120, 50);
        // Breaking the cache after drawing leaves a stroke to save but no folder to save it into.
        WhiteBoardActivityTest.breakCache(activity);
        activity.findViewById(R.id.btn_save).performClick();
        WhiteBoardActivityTest.assertNotSaved(activity);
    }

    @Test
    public void clearEmptiesTheBoardAndBackLeavesWithoutAResult() {
        SimpleWhiteBoardActivity activity =
                Robolectric.buildActivity(SimpleWhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView board = activity.findViewById(R.id.draw_view);
        WhiteBoardActivityTest.stroke(board, 20, 120, 50);
        activity.findViewById(R.id.btn_clear).performClick();
        // Reads the board's live bitmap, not a saved file, to show clear wiped it white and turned
        // save off again.
        assertEquals(Color.WHITE, WhiteBoardActivityTest.pixel(board, 70, 50));
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());

        WhiteBoardActivityTest.stroke(board, 20, 120, 50);
        // Even with a fresh stroke, the back button leaves at once with no result and no question.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
