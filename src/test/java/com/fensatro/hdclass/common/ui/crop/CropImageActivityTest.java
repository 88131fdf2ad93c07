package com.fensatro.hdclass.common.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.util.ImageCropUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CropImageActivityTest {

    @Test
    public void cropsTheImageAndReturnsTheSavedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = new File(app.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropUtils.startCrop(host, Uri.fromFile(source));
        Intent started = shadowOf(host).getNextStartedActivity();
        final CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, started).setup().get();
        final CropImageView cropView = activity.findViewById(R.id.iv_crop);
        waitFor(() -> cropView.getCropRect() != null);

        activity.findViewById(R.id.btn_done).performClick();
        waitFor(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri result = ImageCropUtils.getResultUri(ImageCropUtils.REQUEST_CROP_IMAGE, shadow.getResultCode(),
                shadow.getResultIntent());
        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        // The default window leaves a tenth of the image on each side.
        assertEquals(320, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
