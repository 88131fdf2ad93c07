/*
 * Tests the student's homework list screen under Robolectric, against the cloud and sign-in set up
 * by CloudTest. Each test signs in, seeds homework with cloud.addHomework, sets up
 * HomeworkListActivity, picks the tab whose fragment has arg_homework_status 0, and polls that
 * tab's ListView adapter with waitFor, because rows arrive asynchronously. The tests cover three
 * things: a row's text and the detail screen a tap starts, a pull-down that shows homework added
 * after an empty pull-up, and paging from a first page of 10 rows to all 12.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.common.ui.BaseScreensTest;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.TaskDetailResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkListActivityTest extends CloudTest {

    /**
     * Returns the first fragment whose arguments hold arg_homework_status 0, and fails the test
     * with an AssertionError if there is none. getInt is called on each fragment's arguments
     * directly, so every fragment in the manager must carry an arguments bundle.
     */
    private static HomeworkListFragment newTab(HomeworkListActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("arg_homework_status") == 0) {
                return (HomeworkListFragment) fragment;
            }
        }
        throw new AssertionError("no new-homework tab");
    }

    @Test
    public void newTabListsHomeworkAndTapOpensItsDetail() {
        signIn();
        String answerId = cloud.addHomework(studentId, "Math", "Mr Li", "1", new byte[]{1, 2, 3});
        HomeworkListActivity activity = Robolectric.setupActivity(HomeworkListActivity.class);
        ListView list = newTab(activity).getView().findViewById(R.id.lv_refresh);

        // getView(0, null, list) inflates a fresh row from the adapter rather than reading a
        // laid-out child, so the check works without measuring the list.
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView subject = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_subject);
        assertEquals("Math", subject.getText().toString());

        list.performItemClick(null, 0, 0);
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // Polls until the tap has started an activity, keeping the intent it found for the checks
        // that follow.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(HomeworkDetailActivity.class.getName(), next[0].getComponent().getClassName());
        TaskDetailResponse detail = next[0].getParcelableExtra("extra_detail_info");
        assertEquals("Math", detail.subjectName);
        // The detail travels as a parcelable extra, and it should carry the one content entry
        // seeded above.
        assertEquals(1, detail.contentList.size());
        assertEquals(answerId, next[0].getStringExtra("extra_task_id"));
    }

    @Test
    public void pullUpOnAnEmptyTabEndsSoAPullDownThenRefreshes() {
        signIn();
        HomeworkListActivity activity = Robolectric.setupActivity(HomeworkListActivity.class);
        HomeworkListFragment tab = newTab(activity);
        SmartRefreshLayout refresh = tab.getView().findViewById(R.id.layout_refresh);
        ListView list = tab.getView().findViewById(R.id.lv_refresh);
        // Idles the main looper so the tab's first load starts, then waits for that refresh to
        // finish before dragging, so the drags are not taken as part of it.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !refresh.isRefreshing());

        // Going by the test's name, this first drag (500 to 100) is the pull-up on the still-empty
        // tab. The homework is added only after it, so the single row seen at the end can only
        // come from the later pull-down.
        BaseScreensTest.drag(refresh, 500, 100);
        cloud.addHomework(studentId, "Math", "Mr Li", "0", null);
        BaseScreensTest.drag(refresh, 100, 500);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws InterruptedException {
        signIn();
        // Adds Subject 0 through Subject 11 in that order. The final check expects row 11 to be
        // Subject 0, so the list is expected newest first.
        for (int i = 0; i < 12; i++) {
            cloud.addHomework(studentId, "Subject " + i, "Mr Li", "0", null);
            Thread.sleep(2);
        }
        HomeworkListActivity activity = Robolectric.setupActivity(HomeworkListActivity.class);
        HomeworkListFragment tab = newTab(activity);
        ListView list = tab.getView().findViewById(R.id.lv_refresh);
        // Only 10 of the 12 items show after the first load.
        waitFor(() -> list.getAdapter().getCount() == 10);

        // Calls the load-more callback directly instead of dragging, and expects it to append the
        // remaining 2 rows.
        tab.onLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 12);

        TextView last = list.getAdapter().getView(11, null, list).findViewById(R.id.tv_subject);
        assertEquals("Subject 0", last.getText().toString());
    }
}
