package com.fensatro.hdclass.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.fensatro.hdclass.common.R;
import com.rd.PageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageScreensTest {

    @Test
    public void fullscreenGalleryOpensAtThePositionAndATapCloses() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(new File("/tmp/a.png")));
        images.add(Uri.fromFile(new File("/tmp/b.png")));
        FullscreenImageGalleryActivity.start(host, images, 1);
        Intent started = shadowOf(host).getNextStartedActivity();

        FullscreenImageGalleryActivity gallery = Robolectric.buildActivity(FullscreenImageGalleryActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = gallery.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        PageIndicatorView indicator = gallery.findViewById(R.id.piv_image);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        gallery.findViewById(R.id.layout_image).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void editDialogShowsTheGivenTextAndReturnsTheEdit() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance("Maths");
        final String[] confirmed = new String[1];
        dialog.setCallback(new EditTextDialogFragment.OnTextEditListener() {
            @Override
            public void onCancelled() {}

            @Override
            public void onConfirmed(String text) {
                confirmed[0] = text;
            }
        });
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = shown.findViewById(R.id.et_text);
        assertEquals("Maths", text.getText().toString());
        text.setText("Physics");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physics", confirmed[0]);
    }
}
