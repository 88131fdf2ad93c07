/*
 * Checks the in-class activities that the service opens for events the teacher pushes: voting,
 * joining a group, raising a hand, viewing a sent screenshot and locking the screen. Each test
 * pushes an event through ClassroomTest, opens the screen from the intent the service started,
 * acts on it and then reads what the server received or what the screen shows. Most tests end by
 * pushing a stop for their scene and waiting for the screen to finish. The plain Application in
 * @Config keeps the app's own application class out of these tests.
 */
package com.fensatro.hdclass.student.ui.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.quiz.Handsup.HandsupState;
import com.fensatro.hdclass.api.quiz.Vote.StartVoteEvent;
import com.fensatro.hdclass.api.quiz.Vote.SubmitVoteReq;
import com.fensatro.hdclass.api.user.GroupOuterClass.JoinGroupReq;
import com.fensatro.hdclass.api.user.GroupOuterClass.StartGroupingEvent;
import com.fensatro.hdclass.common.ui.ImagePreviewFragment;
import com.fensatro.hdclass.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassScreensTest extends ClassroomTest {

    /**
     * Reads a string resource from the application, so the tests can compare it with what a screen
     * displays.
     */
    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void voteSubmitsTheChosenPictureThenClosesOnStop() throws Exception {
        VoteActivity vote = open(VoteActivity.class, push(ClassEvent.newBuilder().setStartVote(StartVoteEvent.newBuilder()
                .addAnswers(StartVoteEvent.Answer.newBuilder().setId(5).setTitle("left"))
                .addAnswers(StartVoteEvent.Answer.newBuilder().setId(6).setTitle("right")))));
        // Submitting before any picture is chosen must send nothing.
        vote.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        assertTrue(server.received().stream().noneMatch(r -> r.path.equals("quiz/submitVote")));

        GridView grid = vote.findViewById(R.id.gv_answer);
        // Position 1 is the second answer, whose id is 6, so the request must carry answer id 6.
        grid.performItemClick(null, 1, 1);
        vote.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        // request() waits for the vote request and also takes it off the server's received list.
        assertEquals(6, SubmitVoteReq.parseFrom(request("quiz/submitVote")).getAnswerId());
        TextView hint = vote.findViewById(R.id.tv_hint);
        await(() -> text(R.string.hint_voted).contentEquals(hint.getText()));
        stop(ClassEvent.Scene.VOTE, vote);
    }

    @Test
    public void joinGroupSubmitsTheChosenGroupAndLocksTheGrid() throws Exception {
        JoinGroupActivity join = open(JoinGroupActivity.class, push(ClassEvent.newBuilder().setStartGrouping(
                StartGroupingEvent.newBuilder()
                        .addGroups(StartGroupingEvent.Group.newBuilder().setId(3).setName("Red"))
                        .addGroups(StartGroupingEvent.Group.newBuilder().setId(4).setName("Blue")))));
        GridView grid = join.findViewById(R.id.gv_group);
        // Position 1 is the Blue group, so the join request must carry group id 4.
        grid.performItemClick(null, 1, 1);
        join.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        assertEquals(4, JoinGroupReq.parseFrom(request("user/joinGroup")).getGroupId());
        // The grid locks only after the join has gone through, so the test polls for it.
        await(() -> !grid.isEnabled());
        assertEquals(text(R.string.hint_joined_group), ((TextView) join.findViewById(R.id.tv_hint)).getText().toString());
        stop(ClassEvent.Scene.GROUPING, join);
    }

    @Test
    public void handsupGoesFromPrepareToSuccessAndKeepsItWhenRecreated() {
        // A controller is built here instead of calling open(), so the activity can be recreated
        // later in the test.
        Intent intent = push(ClassEvent.newBuilder().setHandsup(HandsupState.PREPARE));
        ActivityController<HandsupActivity> controller = Robolectric.buildActivity(HandsupActivity.class, intent).setup();
        Button button = controller.get().findViewById(R.id.btn_handsup);
        await(() -> text(R.string.prepare_handsup).contentEquals(button.getText()));
        // In the prepare state the button shows its prompt but stays disabled until the teacher
        // starts hands-up.
        assertFalse(button.isEnabled());

        server.push(ClassEvent.newBuilder().setHandsup(HandsupState.START).build());
        await(button::isEnabled);
        button.performClick();
        // Waits until the server has received the hands-up request.
        request("quiz/handsup");
        await(() -> text(R.string.handsup_success).contentEquals(button.getText()));
        assertFalse(button.isEnabled());

        // Recreating the activity, as on a rotation, must leave the button showing the success
        // text.
        controller.recreate();
        Button again = controller.get().findViewById(R.id.btn_handsup);
        await(() -> text(R.string.handsup_success).contentEquals(again.getText()));
        stop(ClassEvent.Scene.HANDSUP, controller.get());
    }

    @Test
    public void screenshotViewerShowsTheImageTheTeacherSent() {
        ScreenshotViewerActivity viewer = open(ScreenshotViewerActivity.class, push(ClassEvent.newBuilder()
                .setScreenshot(ClassEvent.Screenshot.newBuilder().setTitle("Page 3").setImageUrl("http://127.0.0.1/p3.png"))));
        assertEquals("Page 3", viewer.getTitle().toString());
        // The image is shown by an ImagePreviewFragment found by its tag, and its URI travels in
        // the fragment arguments under arg_image_uri.
        Fragment preview = viewer.getSupportFragmentManager().findFragmentByTag(ImagePreviewFragment.TAG);
        assertNotNull(preview);
        assertEquals(Uri.parse("http://127.0.0.1/p3.png"), preview.getArguments().getParcelable("arg_image_uri"));
    }

    @Test
    public void lockScreenSendsItsBeginBroadcastAndClosesOnClassOver() {
        LinspirerScreenLockerActivity lock = open(LinspirerScreenLockerActivity.class,
                push(ClassEvent.newBuilder().setLockScreen(true)));
        // Opening the lock screen must send the class-begin broadcast with a classLast extra of 0;
        // -1 is the default read when the extra is missing, so a broadcast without the extra
        // cannot pass.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.linspirer.edu.class.begin".equals(i.getAction()) && i.getIntExtra("classLast", -1) == 0));
        // This screen closes on a class-over event, not on a scene stop.
        server.push(ClassEvent.newBuilder().setClassOver(true).build());
        await(lock::isFinishing);
    }
}
