/*
 * Tests the three image pickers, PermissionImagePicker, ActivityImagePicker and
 * FragmentImagePicker. It checks the intents they start for camera, album and whiteboard, and the
 * URI each one hands back to its ImagePickCallback. setUp grants the permissions up front,
 * registers a fake camera so the capture intent resolves, and points the file provider at fresh
 * storage. It then attaches a headless Host fragment to a BaseActivity to act as the callback. The
 * tests assert request codes 10101, 10102 and 10105 for capture, album and whiteboard.
 */
package com.fensatro.hdclass.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fensatro.hdclass.common.util.FileUriProvider;
import com.fensatro.hdclass.common.whiteboard.SimpleWhiteBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {

    /**
     * Keeps the last URI passed to onImagePicked so a test can compare it with the URI in the
     * started intent.
     */
    public static class Host extends BaseFragment implements ImagePickCallback {
        Uri picked;

        @Override
        public void onImagePicked(Uri uri) {
            picked = uri;
        }
    }

    private BaseActivity activity;
    private Host host;
    private PermissionImagePicker picker;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted in advance, so the pickers find them already held when a
        // request starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        // Without an activity that answers ACTION_IMAGE_CAPTURE in the default category, the
        // capture intent would resolve to nothing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The tests expect this base with ".fileprovider" appended as the authority of the capture
        // URI.
        FileUriProvider.init("com.fensatro.hdclass.student");
        // FileProvider keeps its roots in a static cache; each test has new storage folders.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // As on a device: mounted, with the public folders under the external storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        activity = Robolectric.setupActivity(BaseActivity.class);
        host = new Host();
        // The fragment is added with a tag and no container, so it has no view but can still start
        // activities for results.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        picker = PermissionImagePicker.create(host);
    }

    @Test
    public void captureWritesToAProviderUriAndHandsItToTheHost() {
        picker.requestCapture();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // The support library widens a fragment's request code with the fragment's index in the
        // upper 16 bits, so only the low 16 bits hold the picker's code.
        assertEquals(10101, started.requestCode & 0xffff);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fensatro.hdclass.student.fileprovider", output.getAuthority());
        // The camera writes into EXTRA_OUTPUT, so the result carries no data; the picker hands
        // back the output URI it created, and handleActivityResult returns true.
        assertTrue(picker.handleActivityResult(10101, Activity.RESULT_OK, null));
        assertEquals(output, host.picked);
    }

    public static class Screen extends BaseActivity implements ImagePickCallback {
        Uri picked;

        @Override
        public void onImagePicked(Uri uri) {
            picked = uri;
        }
    }

    @Test
    public void activityPickerChoiceDialogCapturesAndOffersTheWhiteboard() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        ActivityImagePicker activityPicker = ActivityImagePicker.create(screen);
        // With pick type 1 the choice dialog has three items; in this test, item 0 starts capture
        // and item 2 opens the whiteboard.
        activityPicker.setPickType(1);
        activityPicker.requestPermissions();
        assertEquals(3, ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        choose(0);

        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The activity starts the capture itself, so the code is not masked.
        assertEquals(10101, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fensatro.hdclass.student.fileprovider", output.getAuthority());
        activityPicker.handleActivityResult(10101, Activity.RESULT_OK, null);
        assertEquals(output, screen.picked);

        activityPicker.requestPermissions();
        // When asked again, the picker opens a new dialog; item 2 starts SimpleWhiteBoardActivity
        // with code 10105.
        choose(2);
        started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(10105, started.requestCode);
        assertEquals(SimpleWhiteBoardActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    private static void choose(int item) {
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item at that position in the latest dialog's list, reusing the position as
        // the row id.
        items.performItemClick(items, item, item);
    }

    @Test
    public void fragmentPickerChoiceDialogOpensTheWhiteboardAndTheAlbum() {
        FragmentImagePicker fragmentPicker = FragmentImagePicker.create(host);
        fragmentPicker.setPickType(1);
        fragmentPicker.requestPermissions();
        choose(2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10105, started.requestCode & 0xffff);
        assertEquals(SimpleWhiteBoardActivity.class.getName(), started.intent.getComponent().getClassName());

        fragmentPicker.requestPermissions();
        // Item 1 starts the album pick, and the data URI from its result goes to the host
        // unchanged.
        choose(1);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10102, started.requestCode & 0xffff);
        Uri image = Uri.parse("content://media/external/images/media/8");
        assertTrue(fragmentPicker.handleActivityResult(10102, Activity.RESULT_OK, new Intent().setData(image)));
        assertEquals(image, host.picked);
    }

    @Test
    public void albumPickIsHandedToTheHost() {
        picker.requestAlbum();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        assertEquals(10102, started.requestCode & 0xffff);
        // The album request is wrapped in a chooser, so the action is ACTION_CHOOSER rather than
        // the pick action itself.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        picker.handleActivityResult(10102, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, host.picked);
        assertNotNull(host.picked);
    }
}
