package com.fensatro.hdclass.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseScreensTest {

    public static class Screen extends ToolbarActivity {
        boolean released;

        @Override
        protected void onRelease() {
            released = true;
        }
    }

    @Test
    public void loadingHudShowsHidesAndItsCancelReleasesTheScreen() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        screen.showLoading();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        screen.hideLoading();
        assertFalse(hud.isShowing());

        screen.showLoading();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.released);
    }
}
