package com.fensatro.hdclass.student.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensatro.hdclass.common.ui.ToolbarActivity;
import com.fensatro.hdclass.common.util.RxSchedulers;
import com.fensatro.hdclass.student.R;

import io.a.b.c_2;
import io.a.d.d_2;
import io.a.o;

import java.util.concurrent.TimeUnit;

public class LoadingActivity extends ToolbarActivity {

    private c_2 disposable;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    private void scheduleMainActivity() {
        disposable = o.a(2000, TimeUnit.MILLISECONDS)
                .a(io.a.a.b.a_2.a())
                .a(new d_2<Long>() {
                    @Override
                    public void a(Long aLong) {
                        disposable = null;
                        MainActivity.start(LoadingActivity.this);
                        finish();
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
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
