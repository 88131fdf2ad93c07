package com.fensatro.hdclass.student.ui.notebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.database.StudentDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the notebook and wrong-question screen tests share: storage, waits, dialogs, strokes. */
public class BookScreens {

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Closes the database and forgets the instance, whose file goes with the test's data dir. */
    public static void closeDatabase() throws Exception {
        StudentDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        Field instance = StudentDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs a blocking DatabaseRx call, its main-thread hop made inline so the test thread can wait.
     * Not nested: the inner call's reset would send the outer query back to the looper it blocks.
     */
    public static <T> T db(Supplier<T> call) {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        try {
            return call.get();
        } finally {
            RxAndroidPlugins.reset();
        }
    }

    /** Runs the main looper (database work comes back to it from the io threads) until done. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Types into the name dialog, once its fragment's show has been committed, and confirms. */
    public static void enterTextAndConfirm(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText(text);
        confirm();
    }

    public static void confirm() {
        press(android.R.id.button1);
    }

    /** Presses a button of the latest dialog. */
    public static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView grid(View root) {
        return (RecyclerView) root.findViewById(R.id.rv_content);
    }

    /** The grid's item at position, laid out. */
    public static View item(View root, int position) {
        RecyclerView grid = grid(root);
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** Drags a finger across the view from (x1, y) to (x2, y). */
    public static void stroke(View view, float x1, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, x2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
