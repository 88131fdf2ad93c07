/*
 * Robolectric tests of WhiteBoardFragment, hosted in a bare FragmentActivity and committed with
 * commitNow so its draw_view exists before findViewById. One test checks that each pen stroke, new
 * shape and shape resize reaches the ImagePathListener as exactly one JSON string. Another checks
 * that the board shows the image behind a file Uri and ignores strokes while drawing is disabled.
 * A third checks that removing the board during a stalled image download lets the
 * GlideFileObservable thread end. Native graphics mode makes getBitmap return real pixel colors
 * that can be compared.
 */
package com.fensatro.hdclass.common.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.glide.GlideFileObservable;
import com.fensatro.hdclass.common.whiteboard.b.ShapeType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardFragmentTest {

    /**
     * Parses one string handed to the listener and returns the first entry of drawboard.draws,
     * where event_type and draw_data live.
     */
    private static JSONObject draw(String json) throws Exception {
        return new JSONObject(json).getJSONObject("drawboard").getJSONArray("draws").getJSONObject(0);
    }

    @Test
    public void handsOneOperationJsonPerStrokeAndShapeEdit() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No image Uri is given, so only strokes are involved.
        WhiteBoardFragment board = WhiteBoardFragment.newInstance((Uri) null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        // Runs the work the commit posted to the main looper before the listener is attached and
        // strokes begin.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> sent = new ArrayList<>();
        // Collects every handed-out string in arrival order; the indexes read below rely on one
        // string per operation.
        board.setImagePathListener(new WhiteBoardFragment.ImagePathListener() {
            @Override
            public void onPathChosen(String path) {
                sent.add(path);
            }
        });

        // A horizontal drag at y 50 from x 20 to x 120; the rectangle checks below bear out the
        // argument order start x, end x, y.
        WhiteBoardActivityTest.stroke(host.findViewById(R.id.draw_view), 20, 120, 50);
        assertEquals(1, sent.size());
        JSONObject pen = draw(sent.get(0));
        assertEquals("DRAW", pen.getString("event_type"));
        assertEquals("pen", pen.getJSONObject("draw_data").getString("draw_type"));

        // With the rectangle tool, a drag from x 100 to x 200 draws a rectangle whose right edge
        // is 200.
        board.onShapeSelected(ShapeType.RECTANGLE);
        WhiteBoardActivityTest.stroke(host.findViewById(R.id.draw_view), 100, 200, 150);
        assertEquals(200, draw(sent.get(1)).getJSONObject("draw_data").getDouble("right"), 0.01);
        // A drag from the rectangle's right edge resizes it.
        WhiteBoardActivityTest.stroke(host.findViewById(R.id.draw_view), 200, 260, 150);
        // The drag starts on the right edge at x 200, so it comes out as an EDIT rather than a new
        // DRAW: right moves from 200 to 260 while left stays at 100, and the total stays at three.
        JSONObject edit = draw(sent.get(2));
        assertEquals("EDIT", edit.getString("event_type"));
        assertEquals(260, edit.getJSONObject("draw_data").getDouble("right"), 0.01);
        assertEquals(100, edit.getJSONObject("draw_data").getDouble("left"), 0.01);
        assertEquals(3, sent.size());
    }

    @Test
    public void showsItsImageAndDrawsOnlyWhileEnabled() throws Exception {
        // A 40x40 solid blue PNG in the cache dir gives the board a local file Uri to load.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question.png");
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WhiteBoardFragment board = WhiteBoardFragment.newInstance(Uri.fromFile(png));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        View view = host.findViewById(R.id.draw_view);
        // The image loads asynchronously, so this polls up to 500 times, about 5 s, idling the
        // main looper each time, until the centre pixel of the board's bitmap is blue.
        for (int i = 0; i < 500 && board.getBitmap().getPixel(view.getWidth() / 2, view.getHeight() / 2) != Color.BLUE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.BLUE, board.getBitmap().getPixel(view.getWidth() / 2, view.getHeight() / 2));

        // The same stroke leaves nothing drawn while drawing is off, and registers once it is back
        // on.
        board.setDrawingEnabled(false);
        WhiteBoardActivityTest.stroke(view, 20, 120, 50);
        assertFalse(board.hasDrawing());
        board.setDrawingEnabled(true);
        WhiteBoardActivityTest.stroke(view, 20, 120, 50);
        assertTrue(board.hasDrawing());
    }

    /** How many threads are in a download of GlideFileObservable. */
    private static int downloads() {
        // Each thread counts once, because the scan of its stack stops at the first
        // GlideFileObservable frame.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GlideFileObservable.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void boardLeftWhileItsImageLoadsLeavesNoDownloadWaiting() throws Exception {
        // A baseline, so that threads already running do not skew the counts.
        int before = downloads();
        // A loopback socket on a free port that is never accepted or answered, so the image
        // request stays pending and its thread remains inside GlideFileObservable.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            WhiteBoardFragment board = WhiteBoardFragment.newInstance(
                    Uri.parse("http://127.0.0.1:" + silent.getLocalPort() + "/question.png"));
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
            // Waits up to about 5 s for exactly one new download thread to appear.
            for (int i = 0; i < 500 && downloads() == before; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(before + 1, downloads());

            // The socket stays open until the try block ends, so the download thread can only end
            // because the board was removed; this waits up to about 3 s for the count to fall back
            // to the baseline.
            host.getSupportFragmentManager().beginTransaction().remove(board).commitNow();
            for (int i = 0; i < 300 && downloads() > before; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(before, downloads());
        }
    }
}
