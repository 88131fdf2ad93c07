/*
 * Tests ArchiveListActivity against the classroom server from ClassroomTest. It covers paging by
 * pulling up, downloading one archive through DownloadArchiveService with progress shown in its
 * row, clearing rows on restart, and rerunning a refresh that a stop cut short. Lists fill
 * asynchronously, so checks wait with await and pump the main looper where needed.
 * DownloadArchiveService is either bound to an instance the test drives by hand, or declared
 * unbindable where the test does not need it.
 */
package com.fensatro.hdclass.student.ui.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.api.air.ArchiveOuterClass.GetArchiveListResp.Archive.FileType;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.DownloadArchiveService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArchiveListActivityTest extends ClassroomTest {

    /** Drags a finger up the list, past its end, or down it, past its top. */
    private static void drag(View layout, int from, int to) {
        // Sends DOWN at from, a MOVE every 20 pixels up to and including to, then UP at to, all at
        // x 10. For 400 to 100 the step is -20 and the moves go 380, 360, ... 100. The loop stops
        // only on landing exactly on to + step, so from and to must differ by a multiple of 20, as
        // they do at every call here.
        long t = SystemClock.uptimeMillis();
        int step = from > to ? -20 : 20;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int y = from + step; y != to + step; y += step) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void listsTheArchivePageByPageAndDownloadsOneWithProgress() throws Exception {
        // Marks external storage mounted before the download runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Twelve archives give a first page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            server.addArchive("notes" + i + ".txt", FileType.TEXT, ("page " + i).getBytes("UTF-8"));
        }
        DownloadArchiveService downloads = Robolectric.buildService(DownloadArchiveService.class).create().get();
        // Binds to this instance, so the test decides when the download runs by calling
        // onStartCommand itself.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadArchiveService.class),
                new ComponentName(app, DownloadArchiveService.class), downloads.onBind(null));

        ArchiveListActivity archive = open(ArchiveListActivity.class, new Intent(app, ArchiveListActivity.class));
        ListView list = archive.findViewById(R.id.lv_refresh);
        await(() -> list.getAdapter().getCount() == 10);
        // Selecting the last loaded row and letting layout settle puts the list at its end, so the
        // upward drag loads the next page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(archive.findViewById(R.id.layout_refresh), 400, 100);
        await(() -> list.getAdapter().getCount() == 12);

        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("notes1.txt", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.findViewById(R.id.btn_download).performClick();
        shadowOf(list).populateItems();
        // Once a download starts, its row shows 0% and the next row's download button is disabled.
        assertEquals("0%", ((TextView) list.getChildAt(0).findViewById(R.id.tv_progress)).getText().toString());
        assertFalse(list.getChildAt(1).findViewById(R.id.btn_download).isEnabled());

        // The download's start intent is the one carrying extra_url. It is fed in by hand because
        // Robolectric only records started services.
        Intent start = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.hasExtra("extra_url")).findFirst().get();
        downloads.onStartCommand(start, 0, 1);
        File file = new File(DownloadArchiveService.getDownloadDir(), "notes1.txt");
        // The end of the download shows as the second row's button enabling again. The rows are
        // repopulated on every poll, so they reflect the adapter's current state.
        await(() -> {
            shadowOf(list).populateItems();
            return list.getChildAt(1).findViewById(R.id.btn_download).isEnabled();
        });
        assertEquals("page 1", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void rowsShownBeforeAStopAreClearedWithTheListOnRestart() {
        for (int i = 1; i <= 3; i++) {
            server.addArchive("notes" + i + ".txt", FileType.TEXT, new byte[]{1});
        }
        // Declaring the download service unbindable makes its bind fail, so it plays no part here.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadArchiveService.class));
        // As on a device, unbinding is no disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<ArchiveListActivity> archive =
                Robolectric.buildActivity(ArchiveListActivity.class, new Intent(app, ArchiveListActivity.class)).setup();
        ListView list = archive.get().findViewById(R.id.lv_refresh);
        await(() -> list.getAdapter().getCount() == 3);
        // Lays out the three rows before the stop, so stale rows would exist if the restart left
        // them.
        shadowOf(list).populateItems();

        archive.pause().stop().restart().start();
        // The class service connects again and the list is emptied until the first page comes
        // back: the rows shown are the adapter's, with no old row left to tap.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        // Right after restart the laid-out rows must equal the adapter's count. This shows no row
        // from before the stop is still on screen.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void aRefreshThatAStopCutsShortRunsAgainOnRestart() {
        server.addArchive("notes1.txt", FileType.TEXT, new byte[]{1});
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadArchiveService.class));
        ActivityController<ArchiveListActivity> archive =
                Robolectric.buildActivity(ArchiveListActivity.class, new Intent(app, ArchiveListActivity.class)).setup();
        ListView list = archive.get().findViewById(R.id.lv_refresh);
        SmartRefreshLayout layout = archive.get().findViewById(R.id.layout_refresh);
        // Waits until the first load is in and its refresh has ended, so the drag below starts a
        // new refresh.
        await(() -> list.getAdapter().getCount() == 1 && !layout.isRefreshing());

        // The pull starts a refresh whose answer cannot reach the screen before the stop.
        drag(layout, 100, 400);
        // The refresh is still running when the activity stops.
        assertTrue(layout.isRefreshing());
        archive.pause().stop().restart().start();
        // Restart must run the refresh again and end it with the row in place; if the refresh
        // stayed running, this wait would never succeed.
        await(() -> list.getAdapter().getCount() == 1 && !layout.isRefreshing());
    }
}
