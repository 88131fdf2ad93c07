/*
 * Tests the image screens. FullscreenImageGalleryActivity and ImageGalleryActivity page through
 * URIs, ImagePreviewFragment ties its download to the host's lifecycle, and EditTextDialogFragment
 * returns edited text. The galleries start from intents that carry a URI list and a start
 * position. The page helper finds the fragment for a URI so a test can check whether that page has
 * loaded its image.
 */
package com.fensatro.hdclass.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;

import com.fensatro.hdclass.common.R;
import com.rd.PageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageScreensTest {

    @Test
    public void fullscreenGalleryOpensAtThePositionAndATapCloses() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(new File("/tmp/a.png")));
        images.add(Uri.fromFile(new File("/tmp/b.png")));
        // Starts the gallery on the second image; the returned intent is then used to build the
        // screen.
        FullscreenImageGalleryActivity.start(host, images, 1);
        Intent started = shadowOf(host).getNextStartedActivity();

        FullscreenImageGalleryActivity gallery = Robolectric.buildActivity(FullscreenImageGalleryActivity.class, started).setup().get();
        // Runs the work posted during setup, so the pager's pages exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = gallery.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        PageIndicatorView indicator = gallery.findViewById(R.id.piv_image);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Only the page in view loads its image; the next page in view loads when it comes.
        assertTrue(page(gallery, images.get(1)).imageView.hasImage());
        assertFalse(page(gallery, images.get(0)).imageView.hasImage());
        // Switching without smooth scroll makes page 0 current at once, which should make it load
        // its image.
        pager.setCurrentItem(0, false);
        assertTrue(page(gallery, images.get(0)).imageView.hasImage());

        // In this gallery, a tap on the image layout closes the screen.
        gallery.findViewById(R.id.layout_image).performClick();
        assertTrue(gallery.isFinishing());
    }

    /**
     * Searches every fragment of the activity for the page that shows the given URI; every
     * fragment is cast, so the activity must hold nothing but pages.
     */
    private static LazyImagePreviewFragment page(BaseActivity gallery, Uri image) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (image.equals(((LazyImagePreviewFragment) fragment).imageUri)) {
                return (LazyImagePreviewFragment) fragment;
            }
        }
        throw new AssertionError("no page for " + image);
    }

    @Test
    public void toolbarGalleryShowsTheImagesAndIgnoresTaps() {
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(new File("/tmp/a.png")));
        images.add(Uri.fromFile(new File("/tmp/b.png")));
        // Built by hand, with the list under extra_image_uris and the start page under
        // extra_position.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("extra_image_uris", images).putExtra("extra_position", 1);
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = gallery.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(gallery, images.get(1)).imageView.hasImage());
        // This variant has a toolbar with the up arrow enabled, and a tap on the image leaves the
        // screen open.
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        gallery.findViewById(R.id.layout_image).performClick();
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void previewLoadsWhenResumedAndStopsItsDownloadWhenPaused() throws Exception {
        // A loopback socket with backlog 1 that never accepts or answers, so the download started
        // below stays pending; try-with-resources closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
            ImagePreviewFragment preview = ImagePreviewFragment.newInstance(
                    Uri.parse("http://127.0.0.1:" + silent.getLocalPort() + "/a.png"));
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).commitNow();
            // The progress bar shows while the download runs.
            assertEquals(View.VISIBLE, preview.progressBar.getVisibility());
            // The subscription is kept before pausing, because the test checks this same
            // subscription afterwards.
            Disposable download = preview.loadDisposable;
            assertFalse(download.isDisposed());

            host.pause();
            // Pausing the host disposes the download even though the server never replied.
            assertTrue(download.isDisposed());
        }
    }

    @Test
    public void editDialogShowsTheGivenTextAndReturnsTheEdit() {
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance("Maths");
        // A one-element array lets the anonymous listener store the text it receives.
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
        // show() commits a transaction, so the looper must run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = shown.findViewById(R.id.et_text);
        assertEquals("Maths", text.getText().toString());
        text.setText("Physics");
        // The positive button passes the edited text to onConfirmed.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Physics", confirmed[0]);
    }
}
