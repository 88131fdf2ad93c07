/*
 * Tests the full white board screen and holds helpers the other board tests share. stroke feeds a
 * view a down, four moves and an up along one horizontal line and drains the main looper; saved
 * decodes a written PNG; breakCache turns the external cache folder into a plain file;
 * assertNotSaved checks the screen stayed open with a cancelled result and the failure toast;
 * pixel reads the DrawView's live bitmap. Tests cover undo, redo, save, shapes, text, colour, pen
 * size, eraser, back, clear, and a drawn element surviving Java serialization.
 */
package com.fensatro.hdclass.common.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.whiteboard.b.DrawDataType;
import com.fensatro.hdclass.common.whiteboard.drawing.StrokePath;
import com.fensatro.hdclass.common.whiteboard.drawing.TrackedPaint;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;
import com.fensatro.hdclass.common.whiteboard.views.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardActivityTest {

    /** Drags a finger across the view from (x1, y) to (x2, y). */
    static void stroke(View view, float x1, float x2, float y) {
        // All events share this down time; each move is one millisecond later so they arrive in
        // order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        // Four moves at quarter steps, e.g. from 20 to 120: 45, 70, 95 and 120, so the line passes
        // through the x 70 the tests check.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y, 0));
        }
        // The up lands on the end point five milliseconds after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x2, y, 0));
        // Drains the looper so any drawing the view posts is done before a test reads pixels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap saved(String path) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get(path));
        // BitmapFactory gives null when the bytes are not an image, so a bad file fails at the
        // first pixel read.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Puts a plain file where the external cache folder was, so no image can be written there. */
    static void breakCache(Activity activity) throws Exception {
        File cache = activity.getExternalCacheDir();
        // The folder is emptied first because Files.delete refuses a folder that still has
        // entries.
        for (File file : cache.listFiles()) {
            Files.delete(file.toPath());
        }
        Files.delete(cache.toPath());
        // createNewFile returns true only if nothing was at that path, proving a plain file now
        // stands where the folder was.
        assertTrue(cache.createNewFile());
    }

    /** A save that could not write its file: the screen stays, with no result and a message. */
    static void assertNotSaved(Activity activity) {
        assertFalse(activity.isFinishing());
        // RESULT_CANCELED is also what an activity reports when no result was ever set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.toast_save_image_failed), ShadowToast.getTextOfLatestToast());
    }

    static int pixel(DrawView view, int x, int y) {
        // getData with BITMAP returns an array whose first item is the board's bitmap.
        return ((Bitmap) view.getData(DrawDataType.BITMAP)[0]).getPixel(x, y);
    }

    @Test
    public void strokeUndoRedoAndSaveReturnTheImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView board = activity.findViewById(R.id.draw_view);
        // A fresh board has nothing to undo.
        assertFalse(board.canUndo());

        stroke(board, 20, 120, 50);
        // The default pen is the red colour resource, as the stroke's pixel must show.
        int red = activity.getResources().getColor(R.color.wb_pen_red);
        assertEquals(red, pixel(board, 70, 50));
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());

        activity.findViewById(R.id.btn_undo).performClick();
        // Undo brings back a white pixel, the board's background.
        assertEquals(Color.WHITE, pixel(board, 70, 50));
        assertTrue(activity.findViewById(R.id.btn_redo).isEnabled());
        activity.findViewById(R.id.btn_redo).performClick();
        assertEquals(red, pixel(board, 70, 50));

        // Saving from the menu closes the screen with the image file's uri as result data.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(red, saved(result.getData().getPath()).getPixel(70, 50));
    }

    @Test
    public void saveThatCannotWriteTheImageStaysOpen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.findViewById(R.id.draw_view), 20, 120, 50);
        breakCache(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertNotSaved(activity);
    }

    @Test
    public void shapeAndTextFromTheToolbarAreDrawn() {
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView board = activity.findViewById(R.id.draw_view);
        int red = activity.getResources().getColor(R.color.wb_pen_red);

        // Opens the shape panel and picks a rectangle; a drag along y 150 must ink the pixel
        // midway along it.
        activity.findViewById(R.id.btn_graph).performClick();
        activity.findViewById(R.id.rb_graph_rect).performClick();
        stroke(board, 20, 120, 150);
        assertEquals(red, pixel(board, 70, 150));

        activity.findViewById(R.id.btn_text).performClick();
        // With the text tool, a zero-length stroke, a tap at (40, 80), opens a dialog asking for
        // the text.
        stroke(board, 40, 40, 80);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_req_text)).setText("HH");
        // Confirming draws the text; the looper is drained so drawing has finished before pixels
        // are counted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap image = (Bitmap) board.getData(DrawDataType.BITMAP)[0];
        int inked = 0;
        // Counts red pixels in a 40 by 20 box, x 40 to 79 and y 60 to 79, just above and right of
        // the tap; more than 20 of its 800 pixels means text was inked.
        for (int x = 40; x < 80; x++) {
            for (int y = 60; y < 80; y++) {
                inked += image.getPixel(x, y) == red ? 1 : 0;
            }
        }
        assertTrue(inked > 20);
    }

    @Test
    public void colourSizeAndEraserFromTheToolbarChangeTheStrokes() {
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView board = activity.findViewById(R.id.draw_view);
        // Opens the colour panel, then picks blue and the large pen.
        activity.findViewById(R.id.btn_color).performClick();
        activity.findViewById(R.id.rb_color_blue).performClick();
        activity.findViewById(R.id.rb_pen_large).performClick();

        stroke(board, 20, 120, 50);
        // 5 px off the line is inside the large pen (12 px) only.
        assertEquals(activity.getResources().getColor(R.color.wb_pen_blue), pixel(board, 70, 55));
        // The eraser stroke along the same line must also whiten the pixel 5 px off it.
        activity.findViewById(R.id.btn_eraser).performClick();
        stroke(board, 20, 120, 50);
        assertEquals(Color.WHITE, pixel(board, 70, 55));
    }

    @Test
    public void backWithADrawingAsksAndSavesOnRequest() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.findViewById(R.id.draw_view), 20, 120, 50);

        // Back with a drawing asks first; this dialog is the support library AlertDialog, not the
        // platform one the text tool uses.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button saves and leaves with the image as the result.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int red = activity.getResources().getColor(R.color.wb_pen_red);
        assertEquals(red, saved(shadowOf(activity).getResultIntent().getData().getPath()).getPixel(70, 50));
    }

    @Test
    public void clearEmptiesTheBoardAndBackThenLeavesWithoutAsking() {
        WhiteBoardActivity activity = Robolectric.buildActivity(WhiteBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawView board = activity.findViewById(R.id.draw_view);
        stroke(board, 20, 120, 50);

        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals(Color.WHITE, pixel(board, 70, 50));
        // Clear also empties the undo history, and with an empty board back leaves without a
        // dialog.
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void strokeReadBackFromSerializationDrawsTheSame() throws Exception {
        // Builds a red, round-capped, 9 px wide stroke from (20, 50) to (120, 50) out of the
        // board's own paint and path types.
        TrackedPaint paint = new TrackedPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(9);
        StrokePath path = new StrokePath();
        path.moveTo(20, 50);
        path.lineTo(120, 50);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Writes one element through Java serialization and reads it back from the same bytes.
            out.writeObject(new WhiteboardElement().setPaint(paint).setPath(path));
        }
        WhiteboardElement read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (WhiteboardElement) in.readObject();
        }

        // A new 140 by 100 bitmap starts fully transparent, every pixel 0.
        Bitmap board = Bitmap.createBitmap(140, 100, Bitmap.Config.ARGB_8888);
        new Canvas(board).drawPath(read.getPath(), read.getPaint());
        // A 9 px stroke reaches 4.5 px each side of y 50: pixel row 53 is inside and red, row 56
        // outside and still 0, which holds only if width and colour came back from the bytes.
        assertEquals(Color.RED, board.getPixel(70, 53));
        assertEquals(0, board.getPixel(70, 56));
    }
}
