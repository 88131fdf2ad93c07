/*
 * Drives the class picker and class entry screens against a ClassroomServer started in the test,
 * with both screens bound to one ClassService instance built in setUp. The first test finds the
 * server through its mDNS advertisement and connects by tapping its row. The other tests connect
 * the service directly and then check what the entry screen shows. The last test walks a whole
 * session: the server is lost, the student reconnects to a new server on the same port, resumes a
 * shared screen and forgets the class, after which a freshly built service has no session.
 */
package com.fensatro.hdclass.student.ui.clazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.classroom.ClassroomServer;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.fensatro.hdclass.student.clazz.ClassServiceTest.await;

@RunWith(RobolectricTestRunner.class)
public class ClassConnectionActivityTest {
    private ClassroomServer server;
    private ClassService service;

    @Before
    public void setUp() throws Exception {
        // The tests never use the port passed here; they read the port in use back with port(),
        // and the reconnect test reuses it for a second server.
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", 0);
        StudentInfoBean user = new StudentInfoBean();
        user.token = "token-1";
        user.gender = "1";
        App.setUserInfo(user);
        // The service is built directly rather than bound, so the test holds the very instance the
        // activities reach; the next line hands its binder to every bindService call for this
        // component.
        service = Robolectric.buildService(ClassService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClassService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        service.onDestroy();
        server.stop();
    }

    @Test
    public void listsTheServerFoundOverMdnsAndATapConnectsToIt() throws Exception {
        server.advertise();
        ClassConnectionActivity picker = Robolectric.buildActivity(ClassConnectionActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lv_connection_info);
        // Another classroom on this machine may be listed too: this server is found by its port.
        int[] position = {-1};
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((ConnectionInfo) list.getAdapter().getItem(i)).getPort() == server.port()) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        assertEquals("Class 1", ((ConnectionInfo) list.getAdapter().getItem(position[0])).getName());

        // Tapping the row closes the picker at once, but the connection finishes later, so it is
        // awaited separately.
        list.performItemClick(null, position[0], 0);
        assertTrue(picker.isFinishing());
        await(service::isConnected);
        assertEquals(server.port(), service.getSession().getPort());
    }

    @Test
    public void entryShowsTheConnectedClassWithItsSubjectAndTeacher() {
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", server.port()));
        await(service::isConnected);
        ClassEntryActivity entry = Robolectric.buildActivity(ClassEntryActivity.class).setup().get();
        TextView teacher = entry.findViewById(R.id.tv_teacher);
        // The teacher name arrives some time after connecting, so it is polled for before the
        // subject and status are read.
        await(() -> "Ms Li".contentEquals(teacher.getText()));
        assertEquals("Maths", ((TextView) entry.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals(entry.getString(R.string.class_service_connected_to, "Class 1"),
                ((TextView) entry.findViewById(R.id.tv_class_connection)).getText().toString());
    }

    @Test
    public void aLostClassIsShownATapReconnectsAndForgettingClearsTheServer() throws Exception {
        int port = server.port();
        service.connect(new ConnectionInfo("Class 1", "127.0.0.1", port));
        await(service::isConnected);
        ClassEntryActivity entry = Robolectric.buildActivity(ClassEntryActivity.class).setup().get();
        TextView status = entry.findViewById(R.id.tv_class_connection);
        // Stopping the server drops the connection, and the entry's status view must then show the
        // retry text.
        server.stop();
        await(() -> entry.getString(R.string.class_service_connection_failed_retry).contentEquals(status.getText()));

        // A new server on the saved port lets the retry reach the address the service already has.
        server = new ClassroomServer("Class 1", "Maths", "Ms Li", port);
        status.performClick();
        await(() -> entry.getString(R.string.class_service_connected_to, "Class 1").contentEquals(status.getText()));

        // While the teacher shares the screen, the entry offers to resume it.
        View resume = entry.findViewById(R.id.btn_resume_airplay);
        // A screen-share start event pushed to the connected entry makes its resume button appear,
        // and tapping that button must send a user/resumeScene request.
        server.push(ClassEvent.newBuilder().setStartAirPlay("rtmp://127.0.0.1/live").build());
        await(() -> resume.getVisibility() == View.VISIBLE);
        resume.performClick();
        await(() -> server.received().stream().anyMatch(r -> r.path.equals("user/resumeScene")));

        ClassConnectionActivity picker = Robolectric.buildActivity(ClassConnectionActivity.class).setup().get();
        // A long press on the class name asks whether to forget the class; button1 is the dialog's
        // positive button, and idling the main looper lets its handler run before the session is
        // checked.
        picker.findViewById(R.id.layout_class_name).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getSession());
        // A new session finds no saved server to connect to.
        assertNull(Robolectric.buildService(ClassService.class).create().startCommand(0, 1).get().getSession());
    }
}
