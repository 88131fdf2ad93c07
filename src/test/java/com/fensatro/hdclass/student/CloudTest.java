package com.fensatro.hdclass.student;

import android.content.Intent;
import android.os.Looper;

import com.fensatro.hdclass.cloud.CloudServer;
import com.fensatro.hdclass.common.util.PasswordEncryptor;
import com.fensatro.hdclass.student.api.LoginResponse;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.data.CloudSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the cloud stand-in: student "amy", password "abc123",
 * and the cloud address set to the stand-in.
 */
public abstract class CloudTest {
    protected static final String SIGN_IN = "com.fensatro.hdclass.student.ui.account.SignInActivity";
    protected CloudServer cloud;
    protected String studentId;
    protected App app;

    @Before
    public void startCloud() throws IOException {
        app = (App) RuntimeEnvironment.getApplication();
        cloud = new CloudServer();
        studentId = cloud.addStudent("amy", PasswordEncryptor.encrypt("abc123"), "Amy", "Class 3", "0");
        CloudSettings.setCloudServiceAddress(app, cloud.url());
        App.initApiClient(app);
        App.setUserInfo(null);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    protected StudentInfoBean signIn() {
        LoginResponse login = App.getApiClient().login("amy", PasswordEncryptor.encrypt("abc123")).blockingFirst();
        StudentInfoBean user = App.getApiClient().studentInfo(login.token, login.studentId).blockingFirst().info;
        user.token = login.token;
        App.setUserInfo(user);
        return user;
    }

    /** Runs the main looper until done holds, while requests run on their own threads. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(ok);
    }

    /** The class name of the next activity that was started, waiting for it. */
    protected String nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}
