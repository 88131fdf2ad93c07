package com.fensatro.hdclass.student.screen;

import android.content.Context;
import android.content.Intent;

import com.fensatro.hdclass.student.ui.clazz.LinspirerScreenLockerActivity;

public class DefaultClassLifecycleHandler implements ClassLifecycleHandler {

	@Override
	public void showLockScreen(Context context) {
		LinspirerScreenLockerActivity.launch(context);
	}

	@Override
	public void notifyClassOver(Context context) {
		// Implicit broadcast with no receiver permission. Every receiver registered for this
		// action gets it, and nothing waits for a result.
		Intent intent = new Intent("com.linspirer.edu.class.over");
		context.sendBroadcast(intent);
	}
}
