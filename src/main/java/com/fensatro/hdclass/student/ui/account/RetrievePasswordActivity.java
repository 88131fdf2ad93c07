package com.fensatro.hdclass.student.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.student.R;

/**
 * The cloud service offers no reset, so this screen tells how a forgotten password is reset.
 */
public class RetrievePasswordActivity extends ToolbarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RetrievePasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        enableHomeAsUp();
    }
}
