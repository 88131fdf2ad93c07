/*
 * Drives the image crop screen end to end under Robolectric with native graphics. cropScreenFor
 * writes a solid red PNG to the external cache, starts the crop through the app's own start call
 * on a host activity, and builds the crop screen from the intent that call fired. finishCropWork
 * waits for the crop view's worker threads and runs what they posted back. cropAndReadResult taps
 * done and decodes the returned file, so each test only sets the picture size, the lifecycle point
 * and the expected crop.
 */
package com.fensatro.hdclass.common.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.ui.BaseActivity;
import com.fensatro.hdclass.common.util.ImageCropUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /** Waits for the crop view's background load or save to end, then runs what it posted back. */
    private static void finishCropWork() throws InterruptedException {
        // Idle first so work the view has only posted to the main looper gets to start its
        // background thread before the loop below looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are picked by this name prefix alone; joining each one means the test never
            // reads a half-loaded or half-saved image.
            if (thread.getName().startsWith("CropImageView-")) {
                thread.join();
            }
        }
        // A second idle runs the results the finished threads posted back, such as setting the
        // bitmap or the activity result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a red picture of the given size and asks the crop screen for it, as the app does. */
    private static ActivityController<CropImageActivity> cropScreenFor(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions and reports storage as mounted, so neither a permission
        // check nor a storage-state check can stop the crop.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = new File(app.getExternalCacheDir(), "source.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(source);
        // PNG at quality 100 is lossless, so every pixel of the source stays pure red.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // A plain started BaseActivity serves only as the caller whose next started activity its
        // shadow records.
        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        ImageCropUtils.startCrop(host, Uri.fromFile(source));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The crop must be requested with this code; the same code is later passed to getResultUri
        // to read the answer back.
        assertEquals(10103, started.requestCode);
        // Returns an unstarted controller so each test chooses how far through the lifecycle to
        // drive the screen.
        return Robolectric.buildActivity(CropImageActivity.class, started.intent);
    }

    /** Taps done and returns the cropped picture that the screen hands back. */
    private static Bitmap cropAndReadResult(CropImageActivity crop) throws InterruptedException {
        crop.findViewById(R.id.btn_done).performClick();
        // Saving runs on a background thread, so the result is only set once its thread has been
        // joined and the main looper drained.
        finishCropWork();

        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Reads the output through the same helper the app uses, with the request code the screen
        // was started with and the result code it finished with.
        Uri cropped = ImageCropUtils.getResultUri(10103, Activity.RESULT_OK, result);
        File file = new File(cropped.getPath());
        // Pins where the output lands: a folder named cropped_images and a file name starting with
        // cropped_.
        assertEquals("cropped_images", file.getParentFile().getName());
        assertTrue(file.getName().startsWith("cropped_"));
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void cropRotatesSavesIntoTheCacheAndReturnsTheFile() throws Exception {
        // A 200 by 100 landscape picture, fully set up so the view has been laid out.
        final CropImageActivity crop = cropScreenFor(200, 100).setup().get();
        final CropImageView view = crop.findViewById(R.id.iv_crop);
        // The picture loads in the background; the crop rectangle is only checked once that load
        // has ended.
        finishCropWork();
        assertNotNull(view.getCropRect());
        // One rotate tap turns the landscape picture on its side, so the saved crop must come out
        // taller than wide.
        crop.findViewById(R.id.btn_rotate).performClick();

        Bitmap saved = cropAndReadResult(crop);
        assertTrue(saved.getHeight() > saved.getWidth());
    }

    @Test
    public void aPictureLoadedBeforeTheFirstLayoutStaysOpenAndCrops() throws Exception {
        // Only create and start: the view is inflated but not laid out, so the load finishes while
        // its width is still zero.
        ActivityController<CropImageActivity> controller = cropScreenFor(400, 300).create().start();
        CropImageActivity crop = controller.get();
        CropImageView view = crop.findViewById(R.id.iv_crop);
        finishCropWork();
        assertEquals(0, view.getWidth());
        assertFalse(crop.isFinishing());
        Rect beforeLayout = view.getCropRect();
        // For a 400 by 300 picture the window is inset a tenth on each side: 400 × 0.1 = 40 and
        // 300 × 0.1 = 30, ending at 360 and 270, a 320 by 240 window.
        assertEquals(new Rect(40, 30, 360, 270), beforeLayout);

        // Finishing the lifecycle lays out the view; the window chosen before layout must survive
        // unchanged.
        controller.postCreate(null).resume().visible();
        assertTrue(view.getWidth() > 0);
        assertEquals(beforeLayout, view.getCropRect());
        Bitmap saved = cropAndReadResult(crop);
        // The saved crop is exactly the 320 by 240 window in picture pixels, not scaled to the
        // view's size.
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
    }
}
