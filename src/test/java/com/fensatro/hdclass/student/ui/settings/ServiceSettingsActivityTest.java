/*
 * Checks, under Robolectric and against the cloud server held by CloudTest, that the service
 * settings screen handles addresses in two ways. It refuses an address with the wrong scheme,
 * showing an error and storing nothing. For a good address it stores it, builds a new API client,
 * signs the student out and moves to sign-in.
 */
package com.fensatro.hdclass.student.ui.settings;

import android.widget.EditText;

import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.data.CloudSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsActivityTest extends CloudTest {

    /**
     * Runs the activity through its full lifecycle, types the address into the service field and
     * presses the OK menu item. The tests differ only in the address and in what they check
     * afterwards.
     */
    private ServiceSettingsActivity save(String address) {
        ServiceSettingsActivity activity = Robolectric.setupActivity(ServiceSettingsActivity.class);
        ((EditText) activity.findViewById(R.id.et_cloud_service)).setText(address);
        shadowOf(activity).clickMenuItem(R.id.menu_ok);
        return activity;
    }

    @Test
    public void refusesBadAddress() {
        // The stored address is cleared first, so the assertNull below shows that the refused
        // address was never written.
        CloudSettings.setCloudServiceAddress(app, null);

        // An ftp scheme is the rejected case: the test expects the error toast and no saved value.
        save("ftp://127.0.0.1/");

        assertEquals(app.getString(R.string.cloud_service_settings_error), ShadowToast.getTextOfLatestToast());
        assertNull(CloudSettings.getCloudServiceAddress(app));
    }

    @Test
    public void savesAddressRebuildsClientAndSignsOut() {
        CloudSettings.setCloudServiceAddress(app, null);
        signIn();
        // Kept so that assertNotSame can prove by identity that saving builds a new client rather
        // than reusing this one.
        ApiClient old = App.getApiClient();
        // A path without a closing "/" is a valid address too.
        String address = cloud.url() + "hdclass";

        ServiceSettingsActivity activity = save(address);

        assertEquals(address, CloudSettings.getCloudServiceAddress(app));
        assertNotSame(old, App.getApiClient());
        // The new client must reach the server at the saved address: checkUpdate returns the 0.0.1
        // that CloudServer sets in its constructor.
        assertEquals("0.0.1", App.getApiClient().checkUpdate().blockingFirst().versionNum);
        assertNull(App.getUserInfo());
        // A successful save ends the session: the user info is cleared, the sign-in screen is
        // started and this activity finishes.
        assertEquals(SIGN_IN, nextStarted());
        assertTrue(activity.isFinishing());
    }
}
