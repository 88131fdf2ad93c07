/*
 * Shows the directory used for archive downloads, read from DownloadArchiveService; the path is
 * set in onResume rather than in onCreate, so it is read again each time the screen returns to the
 * foreground.
 */
package com.fensatro.hdclass.student.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.DownloadArchiveService;

public class StorageSettingsActivity extends ToolbarActivity {
    private TextView archiveView;

    public static void start(Context context) {
        Intent intent = new Intent(context, StorageSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);
        enableHomeAsUp();

        archiveView = findViewById(R.id.tv_archive);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the path here rather than once in onCreate keeps the text current on each
        // resume.
        archiveView.setText(DownloadArchiveService.getDownloadDir());
    }
}
