package com.fensatro.hdclass.student;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fensatro.hdclass.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app from LauncherActivity with the cloud stand-in, enters its
 * address on the address screen, signs in as a student that the start seeds, follows each
 * activity that is started and writes a PNG of each screen to target/start/. From home it opens
 * each button's screen. App classes are reached by name, so this runs with whatever is built.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h1280dp")
public class StartRun {
    private static final String PKG = "com.fensatro.hdclass.student";
    private final File out = new File("target/start");
    private final List<String> shots = new ArrayList<>();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private CloudServer cloud;

    @Test
    public void start() throws Exception {
        // As on a device, a bind without BIND_AUTO_CREATE connects only to a service that runs.
        System.setProperty("robolectric.bindRealServices", "true");
        out.mkdirs();
        cloud = new CloudServer();
        String password = (String) Class.forName("com.fensatro.hdclass.common.util.PasswordEncryptor")
                .getMethod("encrypt", String.class).invoke(null, "123456");
        String studentId = cloud.addStudent("student1", password, "Li Ming", "Grade 7 Class 2", "1");
        String task = cloud.addHomework(studentId, "Math", "Ms Wang", "1", null);
        cloud.addTeacherMessage(task, "Remember to show your working.");
        try {
            Intent next = new Intent().setClassName(PKG, PKG + ".ui.LauncherActivity");
            Activity home = null;
            for (int step = 0; next != null && step < 20; step++) {
                Activity activity = open(next);
                String name = activity.getClass().getSimpleName();
                if (name.equals("ServiceSettingsActivity")) {
                    ((EditText) activity.findViewById(id("et_cloud_service"))).setText(cloud.url());
                    shot(activity);
                    shadowOf(activity).clickMenuItem(id("menu_ok"));
                } else if (name.equals("SignInActivity") && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                    ((EditText) activity.findViewById(id("et_username"))).setText("student1");
                    ((EditText) activity.findViewById(id("et_password"))).setText("123456");
                    shot(activity);
                    activity.findViewById(id("btn_sign_in")).performClick();
                } else if (name.equals("MainActivity") && !activity.isFinishing()) {
                    home = activity;
                    break;
                }
                next = waitForStart(5000);
            }
            if (home != null) {
                for (String button : new String[]{"btn_class", "btn_homework", "btn_note_book", "btn_wq_book", "btn_settings", "btn_archive"}) {
                    home.findViewById(id(button)).performClick();
                    Intent started = waitForStart(500);
                    if (started != null) {
                        open(started);
                        waitForStart(1000);
                    } else {
                        // What a button shows in place of a screen, a message dialog say, is taken.
                        Dialog dialog = ShadowDialog.getLatestDialog();
                        shot(dialog != null && dialog.isShowing() ? dialog.getWindow() : home.getWindow(),
                                "MainActivity-" + button);
                    }
                    drainStarts();
                }
            }
        } finally {
            cloud.stop();
            System.out.println("start: screens " + shots);
        }
    }

    /**
     * Runs each service that the app started, as Android would, and lets the app bind to it.
     * Robolectric lists binds among the started services too; the app's binds carry no extras.
     */
    private void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getExtras() == null) {
                continue;
            }
            ComponentName component = intent.getComponent();
            Service service = services.get(component);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(component, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component),
                        component, service.onBind(intent));
            }
            service.onStartCommand(intent, 0, services.size());
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(300);
        shot(activity);
        return activity;
    }

    private void shot(Activity activity) throws Exception {
        shot(activity.getWindow(), activity.getClass().getSimpleName());
    }

    private void shot(Window window, String name) throws Exception {
        idle(0);
        View root = window.getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = String.format("%02d-%s.png", shots.size() + 1, name);
        try (FileOutputStream stream = new FileOutputStream(new File(out, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shots.add(file);
    }

    /** Runs the main looper, and waits in real time for background work that posts to it. */
    private Intent waitForStart(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Application app = RuntimeEnvironment.getApplication();
        do {
            idle(50);
            runStartedServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void drainStarts() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Screens opened by the screen under view are not followed from home's buttons.
        }
    }

    private static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", PKG);
    }
}
