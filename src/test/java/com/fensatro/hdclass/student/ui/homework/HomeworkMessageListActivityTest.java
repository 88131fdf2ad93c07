/*
 * Follows a teacher's message on one piece of homework through three screens: the detail screen's
 * message card opens HomeworkMessageListActivity, whose reply button opens
 * ReplyMessageInputActivity. The test then checks that the list's result carries the new count and
 * latest message back to the detail screen's card. Each screen is built by hand from the intent
 * Robolectric recorded as started, and results are delivered back with receiveResult, because
 * nothing is launched for real.
 */
package com.fensatro.hdclass.student.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.MessageBean;
import com.fensatro.hdclass.student.bean.StudentInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkMessageListActivityTest extends CloudTest {

    @Test
    public void messageCardOpensTheListAndAReplyIsSent() {
        StudentInfoBean user = signIn();
        String answerId = cloud.addHomework(studentId, "Math", "Mr Li", "1", null);
        cloud.addTeacherMessage(answerId, "Show your working");
        // Launches the detail screen through its start helper from a bare host activity. It passes
        // the task detail fetched synchronously with blockingFirst, plus the answer id.
        HomeworkDetailActivity.start(Robolectric.setupActivity(Activity.class), App.getApiClient().taskDetail(user.token, answerId, studentId)
                .blockingFirst(), answerId);
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.layout_message).performClick();
        // The card starts the list for a result. listIntent is kept so the result can be matched
        // to that request later with receiveResult.
        Intent listIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityController<HomeworkMessageListActivity> controller =
                Robolectric.buildActivity(HomeworkMessageListActivity.class, listIntent).setup();
        ListView list = controller.get().findViewById(R.id.lv_message_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content);
        assertEquals("Show your working", first.getText().toString());

        controller.get().findViewById(R.id.tv_reply).performClick();
        ReplyMessageInputActivity reply = Robolectric.buildActivity(ReplyMessageInputActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.et_input)).setText("Done, see page 2");
        // Sending is done from the options menu, and the test waits until the reply screen
        // finishes itself.
        shadowOf(reply).clickMenuItem(R.id.menu_send);
        waitFor(reply::isFinishing);

        // Cycling the list through pause and resume must reload it, because the count only reaches
        // 2, the teacher's message plus the reply, after this.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        Intent result = shadowOf(controller.get()).getResultIntent();
        // The message count comes back as the string "2", not an int.
        assertEquals("2", result.getStringExtra("extra_message_count"));
        assertEquals("Done, see page 2", ((MessageBean) result.getParcelableExtra("extra_homework_message")).content);

        // Hands the list's result to the detail screen as the answer to its earlier request, after
        // which its message card must show the reply text.
        shadowOf(detail).receiveResult(listIntent, Activity.RESULT_OK, result);
        TextView card = detail.findViewById(R.id.message_container).findViewById(R.id.tv_content);
        assertEquals("Done, see page 2", card.getText().toString());
    }
}
