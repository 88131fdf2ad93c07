/*
 * Splash screen that waits two seconds, then opens MainActivity and closes itself. Disposing the
 * timer in onDestroy stops a screen that was left early from still opening MainActivity.
 */
package com.fensatro.hdclass.student.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.student.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LoadingActivity extends ToolbarActivity {

    private Disposable disposable;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so this screen
        // starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void scheduleMainActivity() {
        // Observable.timer emits on RxJava's computation scheduler, so results are moved to the
        // main thread before an activity is started.
        disposable = Observable.timer(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The timer has already fired, so onDestroy has nothing left to dispose.
                        disposable = null;
                        MainActivity.start(LoadingActivity.this);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A timer error still moves on to the main screen.
                        disposable = null;
                        MainActivity.start(LoadingActivity.this);
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        scheduleMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RxSchedulers.dispose(disposable);
    }
}
