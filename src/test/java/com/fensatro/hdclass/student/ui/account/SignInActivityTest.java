/*
 * Checks SignInActivity against the test cloud. Correct credentials store the user in App and
 * UserSession and open home, and a wrong password shows the server's own message. A stopped server
 * shows the no-network string, and a missing service address sends the user to the address screen.
 */
package com.fensatro.hdclass.student.ui.account;

import android.widget.EditText;

import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.data.CloudSettings;
import com.fensatro.hdclass.student.data.UserSession;
import com.fensatro.hdclass.student.ui.settings.ServiceSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends CloudTest {

    /**
     * Each call starts a fresh activity, fills user amy with the given password and presses sign
     * in.
     */
    private void signInWith(String password) {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.et_username)).setText("amy");
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signInStoresUserAndOpensHome() {
        signInWith("abc123");

        assertEquals("com.fensatro.hdclass.student.ui.MainActivity", nextStarted());
        assertEquals("Amy", App.getUserInfo().studentName);
        // The class name is read from the stored user, showing the sign-in was persisted. The
        // student name comes from the in-memory App user info.
        assertEquals("Class 3", UserSession.getStoredUser(app).className);
        assertEquals("amy", UserSession.getUserName(app));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        signInWith("abc124");

        // The server's reply does not arrive within the click, so the toast is awaited before its
        // text is compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(App.getUserInfo());
    }

    @Test
    public void unreachableServiceShowsNoNetwork() {
        // Stopping the cloud makes its address unreachable for the sign-in request.
        cloud.stop();
        signInWith("abc123");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_no_network_connection), ShadowToast.getTextOfLatestToast());
        assertNull(App.getUserInfo());
    }

    @Test
    public void noAddressOpensAddressScreen() {
        CloudSettings.setCloudServiceAddress(app, null);
        // The API client is rebuilt after the address is cleared, so the activity sees no address
        // when it is created and redirects at once.
        App.initApiClient(app);

        Robolectric.setupActivity(SignInActivity.class);

        assertEquals(ServiceSettingsActivity.class.getName(), nextStarted());
    }
}
