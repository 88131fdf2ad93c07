package com.fensatro.hdclass.student.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.quiz.StartQuiz.StartQuizStudentEvent;
import com.fensatro.hdclass.classroom.ClassroomServer;
import com.fensatro.hdclass.student.bean.StudentInfo2;
import com.fensatro.hdclass.student.clazz.ConnectionInfo.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClassServiceTest {
    private ClassroomServer server;
    private ClassService service;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", 0);
        StudentInfo2 user = new StudentInfo2();
        user.token = "token-1";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassService.class);
        start.putExtra("extra_user", user);
        service = Robolectric.buildService(ClassService.class, start).create().startCommand(0, 1).get();
        service.addListener(new ClassService.StateListener() {
            public void onGroupingStopped() { heard.add("grouping"); }
            public void onQuizStopped() { heard.add("quiz"); }
            public void onReviewStopped() { heard.add("review"); }
            public void onHandsupReset() { heard.add("handsup"); }
            public void onAirPlayStarted() { heard.add("airplay"); }
            public void onAirPlayStopped() { heard.add("airplay stopped"); }
            public void onExplainStopped() { heard.add("explain"); }
            public void onVoteStopped() { heard.add("vote"); }
            public void onSessionUpdated(ConnectionInfo session) {
                heard.add(session == null ? "forgotten" : session.getState().name());
            }
        });
    }

    @After
    public void tearDown() {
        service.onDestroy();
        server.stop();
    }

    /** Waits at least 15 s of real time; the looper's clock is Robolectric's own. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectsSavesTheServerAndStartsTheQuizScreenOfAPushedQuiz() throws Exception {
        ConnectionInfo info = new ConnectionInfo("Class 1", "127.0.0.1", server.port());
        service.connect(info);
        await(service::isConnected);
        assertEquals("CONNECTING", heard.get(0));
        assertEquals(info, ConnectionInfo.load(service));

        server.push(ClassEvent.newBuilder().setStartQuiz(StartQuizStudentEvent.newBuilder().setQuizId(7)).build());
        await(service::isQuizActive);
        Intent quiz = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.fensatro.hdclass.student.ui.clazz.quiz.QuizActivity", quiz.getComponent().getClassName());
        assertEquals(7, StartQuizStudentEvent.parseFrom(quiz.getByteArrayExtra("extra_data")).getQuizId());

        server.push(ClassEvent.newBuilder().setStop(ClassEvent.Scene.QUIZ).build());
        await(() -> !service.isQuizActive());
        assertTrue(heard.contains("quiz"));

        service.disconnect();
        assertNull(service.getSession());
        assertNull(ConnectionInfo.load(service));
    }

    @Test
    public void classOverIsToldToTheLifecycleHandler() {
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        server.push(ClassEvent.newBuilder().setClassOver(true).build());
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.linspirer.edu.class.over".equals(intent.getAction())));
    }

    @Test
    public void reconnectsAfterTheServerDropsAndFailsOnANewServerThatIsNotThere() throws Exception {
        int port = server.port();
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", port));
        await(service::isConnected);
        server.stop();
        await(() -> service.getSession().getState() == ConnectionState.RECONNECTING);
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", port);
        await(service::isConnected);

        server.stop();
        service.connect(new ConnectionInfo("Class 2", "127.0.0.1", port));
        await(() -> service.getSession().getState() == ConnectionState.CONNECT_ERROR);
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", 0);
    }

    @Test
    public void classApiSendsTheStudentsToken() {
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        assertEquals("Maths", service.getClassApi().getClassInfo().blockingFirst().getSubjectName());
        ClassroomServer.Received last = server.received().get(server.received().size() - 1);
        assertEquals("user/getClassInfo", last.path);
        assertEquals("token-1", last.authorization);
    }
}
