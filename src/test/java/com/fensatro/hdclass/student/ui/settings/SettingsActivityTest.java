package com.fensatro.hdclass.student.ui.settings;

import android.app.Dialog;
import android.widget.TextView;

import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends CloudTest {

    private SettingsActivity open() {
        signIn();
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    @Test
    public void signOutAfterConfirming() {
        open().findViewById(R.id.btn_sign_out).performClick();

        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        assertNull(App.getUserInfo());
        assertEquals(SIGN_IN, nextStarted());
    }

    @Test
    public void sameVersionIsLatest() {
        open().findViewById(R.id.layout_update).performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.current_is_lastest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsIt() throws Exception {
        byte[] apk = new byte[50000];
        apk[49999] = 7;
        cloud.setVersion("0.0.2", false, "Faster sign-in", apk);

        open().findViewById(R.id.layout_update).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Faster sign-in", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.findViewById(android.R.id.button1).performClick();
        File file = new File(app.getExternalCacheDir(), "hdclass-student-pad-android.apk");
        waitFor(() -> file.length() == apk.length && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void clearCacheEmptiesIt() throws Exception {
        File cached = new File(app.getCacheDir(), "image.jpg");
        Files.write(cached.toPath(), new byte[100]);

        open().findViewById(R.id.layout_clear_cache).performClick();

        waitFor(() -> !cached.exists());
    }
}
