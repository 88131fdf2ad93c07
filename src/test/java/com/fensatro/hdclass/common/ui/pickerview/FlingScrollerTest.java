/*
 * Checks a vertical fling on FlingScroller against the real clock: it must decelerate, stop
 * exactly at its bound and then report that it has finished.
 */
package com.fensatro.hdclass.common.ui.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlingScrollerTest {

    @Test
    public void flingSlowsDownWithinItsBoundsAndEndsThere() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication(), null);
        // Starts at y 100 with a y velocity of 4000 and y limits 0 to 1000; the final position
        // must be the upper bound 1000.
        scroller.fling(0, 100, 0, 4000, 0, 0, 0, 1000);
        assertEquals(1000, scroller.getFinalY());

        SystemClock.sleep(100);
        assertTrue(scroller.computeScrollOffset());
        int early = scroller.getCurrY();
        SystemClock.sleep(100);
        scroller.computeScrollOffset();
        // Deceleration check: the gain in the second 100 ms must be smaller than in the first,
        // e.g. 100 to 400 then to 600 passes since 200 < 300.
        assertTrue(early > 100 && scroller.getCurrY() > early && scroller.getCurrY() - early < early - 100);

        SystemClock.sleep(2000);
        // Well after the end, the first computeScrollOffset still returns true as it settles on
        // 1000 and marks itself finished; only the next call returns false.
        assertTrue(scroller.computeScrollOffset());
        assertEquals(1000, scroller.getCurrY());
        assertTrue(scroller.isFinished());
        assertFalse(scroller.computeScrollOffset());
    }
}
