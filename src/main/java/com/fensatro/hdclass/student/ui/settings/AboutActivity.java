/*
 * Shows an about screen whose version line is the app name followed by a fixed version string;
 * start launches it from any context.
 */
package com.fensatro.hdclass.student.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.student.R;

public class AboutActivity extends ToolbarActivity {
    private TextView versionView;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        enableHomeAsUp();

        versionView = findViewById(R.id.tv_version);
        String appName = getString(R.string.app_name_student);
        // No separator is added, so the text is the app name joined straight onto "1.0.0".
        versionView.setText(appName + "1.0.0");
    }
}
