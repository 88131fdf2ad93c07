/*
 * Drives the settings screen under Robolectric, with a student signed in to the cloud server from
 * CloudTest. It covers sign-out after confirming, the rows that open the other settings screens,
 * the update check in its latest, newer and forced cases, and the cache size with clearing.
 * Background work is awaited with waitFor polling a condition. Dialogs and toasts are read through
 * ShadowDialog and ShadowToast, so each check looks at the latest one shown.
 */
package com.fensatro.hdclass.student.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fensatro.hdclass.common.util.FileUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.ui.account.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.fensatro.hdclass.student.ui.notebook.BookScreens.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends CloudTest {

    private SettingsActivity open() {
        // signIn comes before the activity is built, so the screen starts with a signed-in
        // student.
        signIn();
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    /** The update offer, an AlertDialog (the loading spinner before it is a plain Dialog). */
    private static AlertDialog offer() {
        // isShowing is checked as well as the type, so an AlertDialog that is already dismissed is
        // not taken.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void signOutAfterConfirming() {
        open().findViewById(R.id.btn_sign_out).performClick();

        // button1 is the dialog's positive button, and the sign-out happens only once it is
        // pressed.
        press(android.R.id.button1);

        assertNull(App.getUserInfo());
        assertEquals(SIGN_IN, nextStarted());
    }

    @Test
    public void rowsOpenServiceStorageAndAbout() {
        SettingsActivity settings = open();

        settings.findViewById(R.id.tv_service_settings).performClick();
        // The intent is read directly, not through nextStarted, because its extra is checked as
        // well as its class.
        Intent service = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceSettingsActivity.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("extra_save_prompt_show", false));
        settings.findViewById(R.id.tv_storage_settings).performClick();
        assertEquals(StorageSettingsActivity.class.getName(), nextStarted());
        settings.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted());
    }

    @Test
    public void installedOrOlderVersionIsLatest() {
        SettingsActivity settings = open();
        // The manifest's versionName, then one older than it.
        for (String version : new String[] {"1.0.0", "0.0.2"}) {
            // Each round sets the version the server reports and resets the toast. The toast
            // checked is then the one from this round's click.
            cloud.setVersion(version, false, "", new byte[0]);
            ShadowToast.reset();
            settings.findViewById(R.id.layout_update).performClick();

            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.current_is_lastest_version), ShadowToast.getTextOfLatestToast());
            // Waiting for the spinner to close keeps the next round from reading this round's
            // dialog.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsItToInstall() throws Exception {
        byte[] apk = new byte[50000];
        // Setting the last of the 50000 bytes to 7 makes the file comparison at the end catch a
        // download that stopped early.
        apk[49999] = 7;
        // 1.0.1 is newer than the manifest's 1.0.0, and false makes the update optional.
        cloud.setVersion("1.0.1", false, "Faster sign-in", apk);

        open().findViewById(R.id.layout_update).performClick();

        assertEquals("Faster sign-in", ((TextView) offer().findViewById(android.R.id.message)).getText().toString());
        press(android.R.id.button1);
        // After accepting, the latest dialog is the download progress, recognised by its pb_dialog
        // view.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.pb_dialog));
        // A one-element array lets the lambda hand the started intent back out of waitFor.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // By the time the installer intent is started, the progress dialog has closed.
        assertFalse(progress.isShowing());
        // The download is saved under the external cache directory with this fixed name and must
        // match the served bytes exactly.
        File file = new File(app.getExternalCacheDir(), "hdclass-student-pad-android.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateOrExit() {
        cloud.setVersion("1.0.1", true, "Must update", new byte[10]);
        // No settings screen and no click here: the test expects the sign-in screen alone to check
        // for updates and show the offer.
        Activity signIn = Robolectric.setupActivity(SignInActivity.class);

        // For a forced update the negative button reads Exit, and pressing it (button2) must
        // finish the activity.
        assertEquals(app.getString(R.string.exit), offer().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(android.R.id.button2);

        assertTrue(signIn.isFinishing());
    }

    @Test
    public void cacheSizeShownAndClearEmptiesIt() throws Exception {
        // The 100-byte file is written before the screen opens, so the first size shown is
        // FileUtils.formatSize(100).
        File cached = new File(app.getCacheDir(), "image.jpg");
        Files.write(cached.toPath(), new byte[100]);
        SettingsActivity settings = open();
        TextView size = settings.findViewById(R.id.tv_cache_size);
        waitFor(() -> FileUtils.formatSize(100).equals(size.getText().toString()));

        settings.findViewById(R.id.layout_clear_cache).performClick();

        // Clearing finishes in the background, so the test waits until the file is gone and the
        // label shows formatSize(0).
        waitFor(() -> !cached.exists() && FileUtils.formatSize(0).equals(size.getText().toString()));
    }
}
