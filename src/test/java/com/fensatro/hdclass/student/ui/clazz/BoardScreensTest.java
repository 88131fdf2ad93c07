/*
 * Checks that drawing on the explain and review boards sends strokes to the classroom server. A
 * class event pushed through ClassroomTest opens each activity. stroke(Fragment) draws one line on
 * the fragment's draw_view, and stroke(String) parses the bytes request(path) returns as JSON and
 * takes its drawboard object.
 */
package com.fensatro.hdclass.student.ui.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.air.Explain.ExplainBoardType;
import com.fensatro.hdclass.api.air.Explain.SwitchExplainBoardReq;
import com.fensatro.hdclass.student.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardScreensTest extends ClassroomTest {

    /** Drags a finger across the board of the fragment. */
    public static void stroke(Fragment board) {
        View view = board.getView().findViewById(R.id.draw_view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 70, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 120, 50, 0));
        // Idles the main looper, so work posted by the touch handling runs before the server is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject stroke(String path) throws Exception {
        return new JSONObject(new String(request(path), "UTF-8")).getJSONObject("drawboard");
    }

    @Test
    public void explainSendsEachStrokeAndSwitchesToTheBlankBoard() throws Exception {
        ExplainActivity explain = open(ExplainActivity.class, push(ClassEvent.newBuilder().setStartExplain(
                ClassEvent.StartExplain.newBuilder().setImageUrl("http://127.0.0.1/none.png")
                        .setBoardType(ExplainBoardType.SCREENSHOT))));
        // The explain screen holds both boards as tagged fragments; the image board starts visible
        // and the blank one hidden, as the wait below shows.
        Fragment image = explain.getSupportFragmentManager().findFragmentByTag("fragment_board");
        Fragment blank = explain.getSupportFragmentManager().findFragmentByTag("fragment_whiteboard");
        stroke(image);
        // One stroke gives exactly one entry in draws.
        assertEquals(1, stroke("air/explain/update").getJSONArray("draws").length());

        explain.onOptionsItemSelected(new RoboMenuItem(R.id.menu_whiteboard));
        // The switchBoard request is a protobuf message whose board type must be WHITEBOARD.
        assertEquals(ExplainBoardType.WHITEBOARD,
                SwitchExplainBoardReq.parseFrom(request("air/explain/switchBoard")).getBoardType());
        // The fragment swap may lag behind the request, so it is awaited before drawing on the
        // blank board.
        await(() -> image.isHidden() && !blank.isHidden());
        stroke(blank);
        assertTrue(stroke("air/explain/update").has("draws"));
        stop(ClassEvent.Scene.EXPLAIN, explain);
    }

    @Test
    public void reviewSendsEachStrokeOnTheSharedImage() throws Exception {
        ReviewActivity review = open(ReviewActivity.class,
                push(ClassEvent.newBuilder().setStartReview("http://127.0.0.1/none.png")));
        stroke(review.getSupportFragmentManager().findFragmentById(R.id.container));
        // The review board sends at least one draw for the stroke on the shared image.
        assertFalse(stroke("air/review/update").getJSONArray("draws").length() == 0);
        stop(ClassEvent.Scene.REVIEW, review);
    }
}
