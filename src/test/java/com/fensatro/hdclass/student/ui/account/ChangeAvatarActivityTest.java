/*
 * Signs in, writes a small byte array to the cache directory as the cropped image, and hands it to
 * ChangeAvatarActivity as a crop result. The activity is expected to finish once it has uploaded
 * the image. The server's head image reference must then match App's user info, and the stored
 * file must equal the bytes written.
 */
package com.fensatro.hdclass.student.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarActivityTest extends CloudTest {

    @Test
    public void uploadsCroppedAvatar() throws IOException {
        signIn();
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File cropped = new File(app.getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(image);
        }
        ChangeAvatarActivity activity = Robolectric.setupActivity(ChangeAvatarActivity.class);

        // Delivers a successful result with request code 10103, carrying the cropped file's uri
        // under extra_output_uri.
        shadowOf(activity).callOnActivityResult(10103, Activity.RESULT_OK,
                new Intent().putExtra("extra_output_uri", Uri.fromFile(cropped)));

        // The upload does not finish within the call, so the test waits for the activity to finish
        // before reading the server.
        waitFor(activity::isFinishing);
        String headImg = cloud.getHeadImg(studentId);
        assertEquals(headImg, App.getUserInfo().headImg);
        assertArrayEquals(image, cloud.getFile(headImg));
    }
}
