/*
 * Tests the shared screen bases: ToolbarActivity's loading dialog and close icon, and
 * RefreshListFragment's loading dialog, visibility hooks, empty text and pull gestures. The nested
 * subclasses record which hooks the bases call, either as a flag or as an ordered list of names,
 * and the tests assert on those records.
 */
package com.fensatro.hdclass.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseScreensTest {

    /**
     * Sets a flag when the base calls onRelease, which cancelling the loading dialog is expected
     * to trigger.
     */
    public static class Screen extends ToolbarActivity {
        boolean released;

        @Override
        protected void onRelease() {
            released = true;
        }
    }

    @Test
    public void loadingHudsShowHideAndTheirCancelReleasesTheScreenOrFragment() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        screen.showLoading();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        screen.hideLoading();
        assertFalse(hud.isShowing());

        screen.showLoading();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel() posts its cancel message, so the main looper must run before the flag
        // can be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.released);

        // This fragment is never attached to a host, so showLoadingDialog receives the activity as
        // an argument instead.
        ListTab fragment = new ListTab();
        fragment.showLoadingDialog(screen);
        hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        fragment.hideLoadingDialog();
        assertFalse(hud.isShowing());

        fragment.showLoadingDialog(screen);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Only onCancel runs here: neither showLoadingDialog nor the cancel calls showLoading or
        // releaseRequests.
        assertEquals(Arrays.asList("cancel"), fragment.calls);
    }

    @Test
    public void closeIconTakesThePlaceOfTheUpArrow() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        screen.setContentView(R.layout.activity_about);
        screen.enableCloseIcon();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_close_24dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    /**
     * Records the names of the hooks the base calls, in order, so a test can check both which
     * hooks ran and when.
     */
    public static class ListTab extends RefreshListFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.refresh_list, container, false);
            // Passes R.string.input as the empty text, which the test later reads back from
            // tv_empty.
            initViews(view, R.string.input);
            return view;
        }

        @Override
        protected void showLoading() {
            calls.add("load");
        }

        @Override
        protected void releaseRequests() {
            calls.add("release");
        }

        @Override
        protected void onCancel() {
            calls.add("cancel");
        }

        @Override
        protected void onRefresh() {
            calls.add("refresh");
        }

        @Override
        protected void onLoadMore() {
            calls.add("more");
        }
    }

    /** A finger dragged down (toY below fromY) or up over the view. */
    public static void drag(View view, float fromY, float toY) {
        // All events share the down time t and are 1 ms apart; the ten moves cover the distance
        // evenly, so a drag from 100 to 500 passes 140, 180, ... up to 500, with x fixed at 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void listTabLoadsWhenShownReleasesWhenHiddenAndRefreshesOrLoadsMoreByPulling() {
        ListTab tab = new ListTab();
        // The fragment is marked visible before it is added, so adding it is enough to call
        // showLoading; hiding it afterwards calls releaseRequests.
        tab.setUserVisibleHint(true);
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(Arrays.asList("load"), tab.calls);
        tab.setUserVisibleHint(false);
        assertEquals(Arrays.asList("load", "release"), tab.calls);

        TextView empty = tab.getView().findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(host.getString(R.string.input), empty.getText().toString());

        SmartRefreshLayout refresh = tab.getView().findViewById(R.id.layout_refresh);
        drag(refresh, 100, 500);
        // The refresh must be finished so the layout is idle again before the upward drag can
        // start a load-more.
        refresh.finishRefresh();
        drag(refresh, 500, 100);
        assertEquals(Arrays.asList("load", "release", "refresh", "more"), tab.calls);
    }
}
