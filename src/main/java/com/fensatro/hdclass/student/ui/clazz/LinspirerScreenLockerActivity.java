/*
 * Displays a full-screen locker layout and coordinates with another app through broadcasts. Each
 * time the locker resumes, it sends the class-begin action with classLast set to 0, and it
 * finishes when the class-over action arrives. The exit receiver is registered in onCreate and
 * unregistered in onDestroy. receiverRegistered prevents registering it twice or unregistering a
 * receiver that was never added.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fensatro.hdclass.common.ui.BaseActivity;
import com.fensatro.hdclass.student.R;

public class LinspirerScreenLockerActivity extends BaseActivity {

    /**
     * NEW_TASK lets callers without an activity context start the locker.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LinspirerScreenLockerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean receiverRegistered = false;

    /**
     * Any broadcast matching the exit filter closes the locker; the intent contents are not
     * inspected.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registerExitReceiver() {
        if (!receiverRegistered) {
            registerReceiver(exitReceiver, new IntentFilter("com.linspirer.edu.class.over"));
            receiverRegistered = true;
        }
    }

    private void unregisterExitReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(exitReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linspirer_screen_locker);
        registerExitReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterExitReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sending on every resume repeats the begin signal whenever the locker returns to the
        // foreground, not only on the first start.
        Intent intent = new Intent("com.linspirer.edu.class.begin");
        intent.putExtra("classLast", 0);
        sendBroadcast(intent);
    }
}
