/*
 * Before each test it starts a ClassroomServer, starts a ClassService with a signed-in user,
 * registers that service's binder for binding, and connects it to the server over loopback. After
 * each test it destroys both. Tests call push() to get the intent for an event, open() to build
 * the screen from it, request() to read what the server got, and stop() to close the screen. Every
 * wait goes through await(), which keeps running the main looper while it polls, because service
 * callbacks and UI updates arrive on that looper.
 */
package com.fensatro.hdclass.student.ui.clazz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.classroom.ClassroomServer;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the classroom stand-in and a ClassService connected to it, and opens each screen from the
 * intent that the service starts for a pushed event, bound to that service.
 */
public abstract class ClassroomTest {
    protected Application app;
    protected ClassroomServer server;
    protected ClassService service;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", 0);
        StudentInfoBean user = new StudentInfoBean();
        user.token = "token-1";
        // The user is passed in the start intent under extra_user, and startCommand below delivers
        // that intent to the service.
        Intent start = new Intent(app, ClassService.class).putExtra("extra_user", user);
        service = Robolectric.buildService(ClassService.class, start).create().startCommand(0, 1).get();
        // Registers the service's binder for bindService calls that use this intent, so every
        // screen binds to this one instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClassService.class),
                new ComponentName(app, ClassService.class), service.onBind(null));
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
    }

    @After
    public void disconnect() {
        service.onDestroy();
        server.stop();
    }

    /**
     * Polls the condition for up to 15000 ms of real time and runs 20 ms of main-looper work
     * between polls, which gives about 750 rounds when each poll is quick. The final assertTrue
     * fails the test if time ran out, and background threads keep working while the looper idles.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Pushes the event and returns the intent of the screen that the service starts for it. */
    protected Intent push(ClassEvent.Builder event) {
        server.push(event.build());
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the first one found is kept in
        // started[0] and later polls stop asking for more.
        await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    protected void stop(ClassEvent.Scene scene, Activity screen) {
        // Pushes a stop for the scene, then waits until the screen is finishing.
        server.push(ClassEvent.newBuilder().setStop(scene).build());
        await(screen::isFinishing);
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs whatever setup left queued on the main looper before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Takes the body of the first request that the stand-in got on path, once it has come. */
    protected byte[] request(String path) {
        final ClassroomServer.Received[] found = new ClassroomServer.Received[1];
        await(() -> {
            for (ClassroomServer.Received r : server.received()) {
                // The null check keeps only the first match. Because that match is removed, a
                // second call for the same path waits for the next such request.
                if (found[0] == null && r.path.equals(path)) {
                    found[0] = r;
                    server.received().remove(r);
                }
            }
            return found[0] != null;
        });
        return found[0].body;
    }
}
