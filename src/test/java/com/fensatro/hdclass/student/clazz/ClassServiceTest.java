/*
 * Robolectric tests of ClassService against a ClassroomServer on the loopback address. Each test
 * connects the service, has the server push ClassEvents, and checks the effects: the saved
 * connection, started activities and services, broadcasts, listener callbacks, reconnection, API
 * authorization and the snapshot upload. setUp starts the service with a user whose token is
 * "token-1" and records every StateListener callback in heard. tearDown destroys the service and
 * then stops the server. Network work runs on other threads, so checks go through await, which
 * advances the main looper while real time passes.
 */
package com.fensatro.hdclass.student.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.quiz.StartQuiz.StartQuizStudentEvent;
import com.fensatro.hdclass.classroom.ClassroomServer;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ConnectionInfo.ConnectionState;
import com.fensatro.hdclass.student.screen.ScreenPublisherService;
import com.fensatro.hdclass.student.screen.ScreenshotPermissionActivity;
import com.fensatro.hdclass.student.screen.ScreenshotService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClassServiceTest {
    /**
     * The reconnect test replaces this server more than once; tearDown stops whichever one the
     * field holds last.
     */
    private ClassroomServer server;
    private ClassService service;
    /**
     * Callback names in arrival order. Session updates are recorded by state name, or as
     * "forgotten" when the session is null.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The last argument is the port. 0 is used where any port will do, and the tests read the
        // actual port back from port().
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", 0);
        StudentInfoBean user = new StudentInfoBean();
        user.token = "token-1";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassService.class);
        start.putExtra("extra_user", user);
        // The service is created and started with the user in extra_user before any test connects
        // it.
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
        // The service goes first, so that stopping the server is not seen by a live service as a
        // dropped connection.
        service.onDestroy();
        server.stop();
    }

    /** Waits at least 15 s of real time; the looper's clock is Robolectric's own. */
    public static void await(BooleanSupplier condition) {
        // At most 1000 rounds, each advancing the looper clock by 50 ms and sleeping 15 ms of real
        // time: about 15 s real and 50 s looper time in all. The assert after the loop fails if
        // the condition never held.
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
        // Connecting reports CONNECTING first, and saves the connection so that
        // ConnectionInfo.load returns an equal object.
        ConnectionInfo info = new ConnectionInfo("Class 1", "127.0.0.1", server.port());
        service.connect(info);
        await(service::isConnected);
        assertEquals("CONNECTING", heard.get(0));
        assertEquals(info, ConnectionInfo.load(service));

        // A pushed quiz with id 7 starts QuizActivity with the event's bytes in extra_data;
        // parsing them gives back id 7.
        server.push(ClassEvent.newBuilder().setStartQuiz(StartQuizStudentEvent.newBuilder().setQuizId(7)).build());
        await(service::isQuizActive);
        Intent quiz = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.fensatro.hdclass.student.ui.clazz.quiz.QuizActivity", quiz.getComponent().getClassName());
        assertEquals(7, StartQuizStudentEvent.parseFrom(quiz.getByteArrayExtra("extra_data")).getQuizId());

        // Stopping the QUIZ scene ends the active quiz and fires onQuizStopped.
        server.push(ClassEvent.newBuilder().setStop(ClassEvent.Scene.QUIZ).build());
        await(() -> !service.isQuizActive());
        assertTrue(heard.contains("quiz"));

        // Disconnect clears the session and the saved connection at once; both are asserted
        // without waiting.
        service.disconnect();
        assertNull(service.getSession());
        assertNull(ConnectionInfo.load(service));
    }

    @Test
    public void classOverIsToldToTheLifecycleHandler() {
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        // A class-over push is passed on as a broadcast with this action; the wait polls the
        // broadcasts recorded so far.
        server.push(ClassEvent.newBuilder().setClassOver(true).build());
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.linspirer.edu.class.over".equals(intent.getAction())));
    }

    @Test
    public void reconnectsAfterTheServerDropsAndFailsOnANewServerThatIsNotThere() throws Exception {
        // The port is kept so that a new server can come up where the service tries to reconnect.
        int port = server.port();
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", port));
        await(service::isConnected);
        // With the server gone, the session moves to RECONNECTING. A new server on the same port
        // lets it connect again.
        server.stop();
        await(() -> service.getSession().getState() == ConnectionState.RECONNECTING);
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", port);
        await(service::isConnected);

        // With nothing listening, connecting to a different class ends in CONNECT_ERROR instead of
        // a reconnect loop. A fresh server is then made so tearDown has a running one to stop.
        server.stop();
        service.connect(new ConnectionInfo("Class 2", "127.0.0.1", port));
        await(() -> service.getSession().getState() == ConnectionState.CONNECT_ERROR);
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", 0);
    }

    @Test
    public void classApiSendsTheStudentsToken() {
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        // The class API call reaches the server; its last request is user/getClassInfo and carries
        // the user's token as authorization.
        assertEquals("Maths", service.getClassApi().getClassInfo().blockingFirst().getSubjectName());
        ClassroomServer.Received last = server.received().get(server.received().size() - 1);
        assertEquals("user/getClassInfo", last.path);
        assertEquals("token-1", last.authorization);
    }

    /** The device's screen, which Robolectric lacks: the capture finds one 4x4 frame each time it looks. */
    @Implements(ImageReader.class)
    public static class ScreenFrame extends ShadowImageReader {
        @Implementation
        protected Image acquireLatestImage() {
            final Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return 16; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return ByteBuffer.allocate(64); }
            };
            return new Image() {
                public int getFormat() { return PixelFormat.RGBA_8888; }
                public int getWidth() { return 4; }
                public int getHeight() { return 4; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[] {plane}; }
                public void close() { }
            };
        }
    }

    @Test
    @Config(shadows = ScreenFrame.class)
    public void aSnapshotRequestUploadsAJpegOfTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The ScreenshotService is built directly and its binder registered, so a bindService call
        // for that component reaches this instance.
        ScreenshotService shots = Robolectric.buildService(ScreenshotService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenshotService.class), shots.onBind(new Intent()));
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        server.push(ClassEvent.newBuilder().setTakeSnapshot(true).build());

        // The user grants screen capture.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity consent = Robolectric.buildActivity(ScreenshotPermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Answers the consent activity's capture request with RESULT_OK and a Binder holding
        // IMediaProjection.Default under the projection extra.
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivity(), Activity.RESULT_OK, data);
        // The first recorded service intent comes from the bind and is skipped. The next is the
        // start intent, which is handed to onStartCommand by hand.
        shadowOf(app).getNextStartedService(); // the bind
        shots.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);

        // The upload is recognised as a JPEG by its first two bytes, FF D8, the JPEG
        // start-of-image marker.
        await(() -> server.lastSnapshot() != null);
        assertEquals((byte) 0xFF, server.lastSnapshot()[0]);
        assertEquals((byte) 0xD8, server.lastSnapshot()[1]);
    }

    @Test
    public void shareStartAndStopStartAndStopThePublisher() {
        Application app = RuntimeEnvironment.getApplication();
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        // Starting a screen share starts ScreenPublisherService with the pushed RTMP URL in
        // extra_url.
        server.push(ClassEvent.newBuilder().setStartScreenShare("rtmp://127.0.0.1/live/7").build());
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenPublisherService.class.getName(), start.getComponent().getClassName());
        assertEquals("rtmp://127.0.0.1/live/7", start.getStringExtra("extra_url"));

        // Stopping the share sends another start intent to the same service, marked with
        // extra_stop set to true.
        server.push(ClassEvent.newBuilder().setStop(ClassEvent.Scene.SCREEN_SHARE).build());
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenPublisherService.class.getName(), stop.getComponent().getClassName());
        assertTrue(stop.getBooleanExtra("extra_stop", false));
    }
}
