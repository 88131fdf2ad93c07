/*
 * Shows a single screenshot in an ImagePreviewFragment, with a title and a close menu item. launch
 * parses the string into a Uri and passes it as a parcelable extra. onCreate finishes if the Uri
 * is missing, and adds the fragment only on a fresh start, relying on the framework to restore it
 * afterwards. The viewer is not tied to a class mode: it stays open while the service is connected
 * and closes once a session update shows the service gone or disconnected.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fensatro.hdclass.common.ui.ImagePreviewFragment;
import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ClassService;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;

public class ScreenshotViewerActivity extends BaseClassActivity {

    /**
     * A null context or blank URI is dropped silently; title may be null and simply leaves the
     * title unset.
     */
    public static void launch(Context context, String title, String imageUri) {
        if (context == null || StringUtils.isBlank(imageUri)) {
            return;
        }

        Intent intent = new Intent(context, ScreenshotViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_image_uri", Uri.parse(imageUri));
        context.startActivity(intent);
    }

    /**
     * Binding alone imposes no condition; the connection check waits for onSessionUpdated.
     */
    @Override
    protected void onServiceBound(ClassService service) {

    }

    @Override
    protected void onSessionUpdated(ConnectionInfo connectionInfo) {
        // Either a missing service or a dropped connection closes the viewer.
        if (classService == null || !classService.isConnected()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_viewer);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        enableBackPressGuard();

        setTitle(intent.getStringExtra("extra_title"));

        // The Uri arrives already parsed by launch, so only its absence needs handling here.
        Uri uri = intent.getParcelableExtra("extra_image_uri");
        if (uri == null) {
            finish();
            return;
        }

        // The guard avoids adding a second preview fragment when the framework restores one on
        // recreation.
        if (savedInstanceState == null) {
            ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(uri);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, ImagePreviewFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close item is the only handled menu entry; other items fall through to the
            // superclass.
            case R.id.menu_close:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onClassServiceDisconnected() {
        finish();
    }

}
