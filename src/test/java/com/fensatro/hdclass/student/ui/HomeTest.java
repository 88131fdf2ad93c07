/*
 * Covers the first screens against the cloud set up by CloudTest: the launcher's hand-off through
 * loading to home, the redirect to sign-in with no user, home's labels and button targets, and the
 * archive button's dialog when no classroom session exists. home() sets the bindRealServices
 * property just before building MainActivity, and unbindReal clears it after every test. Other
 * tests in the same JVM therefore keep Robolectric's default bind behaviour.
 */
package com.fensatro.hdclass.student.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.ui.clazz.ClassEntryActivity;
import com.fensatro.hdclass.student.ui.homework.HomeworkListActivity;
import com.fensatro.hdclass.student.ui.notebook.NoteMainActivity;
import com.fensatro.hdclass.student.ui.settings.SettingsActivity;
import com.fensatro.hdclass.student.ui.wquestion.WQuestionMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and home: launcher, loading screen, home with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends CloudTest {

    @After
    public void unbindReal() {
        // A system property is global to the JVM, so it is cleared after each test whether or not
        // home() set it.
        System.clearProperty("robolectric.bindRealServices");
    }

    private ActivityController<MainActivity> home() {
        // As on a device, home's bind (without BIND_AUTO_CREATE) connects only to a running service.
        System.setProperty("robolectric.bindRealServices", "true");
        // Setup runs create, start and resume, so home's bind and its labels are in place when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void launcherOpensLoadingWhichOpensHomeAfterTwoSeconds() {
        Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(LoadingActivity.class.getName(), nextStarted());

        Robolectric.setupActivity(LoadingActivity.class);
        long start = System.currentTimeMillis();
        assertEquals(MainActivity.class.getName(), nextStarted());
        // Start is read only after the loading screen's setup returns. The bound is therefore 1500
        // ms rather than the full two seconds, leaving room for time spent before the clock was
        // read.
        assertTrue(System.currentTimeMillis() - start >= 1500);
    }

    @Test
    public void homeWithoutUserOpensSignIn() {
        home();
        // With no signed-in user, home goes straight to the sign-in screen.
        assertEquals(SIGN_IN, nextStarted());
    }

    @Test
    public void homeShowsTheStudentAndEachButtonOpensItsScreen() {
        signIn();
        MainActivity home = home().get();
        assertEquals("Amy", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Class 3", ((TextView) home.findViewById(R.id.tv_class)).getText().toString());
        assertEquals("未连接服务", ((TextView) home.findViewById(R.id.tv_class_connection)).getText().toString());

        // The two arrays pair by index: clicking buttons[i] must start screens[i].
        int[] buttons = {R.id.btn_class, R.id.btn_homework, R.id.btn_note_book, R.id.btn_wq_book, R.id.btn_settings};
        Class<?>[] screens = {ClassEntryActivity.class, HomeworkListActivity.class, NoteMainActivity.class,
                WQuestionMainActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted());
        }

        // With no classroom session the archive only says so.
        assertArchiveSaysNoClass(home);
    }

    @Test
    public void archiveAfterTheClassScreenWithNoClassJoinedOnlySaysSo() {
        signIn();
        ActivityController<MainActivity> controller = home();
        MainActivity home = controller.get();
        home.findViewById(R.id.btn_class).performClick();
        assertEquals(ClassEntryActivity.class.getName(), nextStarted());
        Robolectric.setupActivity(ClassEntryActivity.class);

        // The class screen started the class service; it runs, and home binds to it on its return.
        Intent start;
        // Intents without extras, such as the bind entries, are passed over; the first one with
        // extras is taken as the class screen's start of the class service. If none is found,
        // start becomes null and the loop fails with a NullPointerException.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start.getExtras() == null);
        // The service is created and started with that same intent. Its binder is then registered,
        // so home's bind connects to this running instance.
        ClassService service = Robolectric.buildService(ClassService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClassService.class), service.onBind(start));
        // Cycling home through stop and back makes it bind again on start. Idling the main looper
        // delivers the connection before the archive check.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertArchiveSaysNoClass(home);
        } finally {
            // Destroyed in finally, so the service does not outlive a failing assertion.
            service.onDestroy();
        }
    }

    private void assertArchiveSaysNoClass(MainActivity home) {
        // Clicking archive must start no activity. It must instead show a dialog whose message is
        // the no-class-service-connection string.
        home.findViewById(R.id.btn_archive).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.archive_list_no_class_service_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
