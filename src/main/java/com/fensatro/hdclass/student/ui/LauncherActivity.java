/*
 * Opens the loading screen only when this activity is the root of its task; in both cases it
 * closes at once.
 */
package com.fensatro.hdclass.student.ui;

import android.os.Bundle;

import com.fensatro.hdclass.common.ui.BaseActivity;

/**
 * Main entry point
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) {
            finish();
        } else {
            LoadingActivity.start(this);
            finish();
        }
    }

}
