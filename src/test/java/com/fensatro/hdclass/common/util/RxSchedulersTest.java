/*
 * Checks RxSchedulers: applySchedulers must run the source off the main thread and deliver on the
 * main thread, and dispose and isDisposed must accept null and tolerate repeats. Under Robolectric
 * the main thread is the test thread, so delivery only happens when the test idles the main
 * looper.
 */
package com.fensatro.hdclass.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RxSchedulersTest {

    @Test
    public void applySchedulersWorksInBackgroundAndDeliversOnMainThread() throws Exception {
        final Thread main = Thread.currentThread();
        final List<Thread> threads = new ArrayList<>();
        Disposable d = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                // First entry: the thread the source runs on.
                threads.add(Thread.currentThread());
                e.onNext(7);
                e.onComplete();
            }
        }).compose(RxSchedulers.<Integer>applySchedulers()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer value) {
                // Second entry: the thread the value is delivered on.
                threads.add(Thread.currentThread());
            }
        });
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so
        // the posted delivery can run; it stops once both threads are recorded.
        for (int i = 0; i < 100 && threads.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, threads.size());
        assertNotSame(main, threads.get(0));
        assertSame(main, threads.get(1));
        // After onComplete the subscription counts as disposed without any explicit dispose.
        assertTrue(RxSchedulers.isDisposed(d));
    }

    @Test
    public void disposeSkipsNullAndStopsARunningSubscription() {
        // A null disposable counts as disposed, and disposing null must not throw.
        assertTrue(RxSchedulers.isDisposed(null));
        RxSchedulers.dispose(null);
        // A 60 second timer keeps the subscription alive for the whole test, so only the explicit
        // dispose can end it.
        Disposable d = Observable.timer(60, java.util.concurrent.TimeUnit.SECONDS)
                .compose(RxSchedulers.<Long>applySchedulers()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) {
                    }
                });
        assertFalse(RxSchedulers.isDisposed(d));
        RxSchedulers.dispose(d);
        // Disposing a second time must not throw.
        RxSchedulers.dispose(d);
        assertTrue(RxSchedulers.isDisposed(d));
    }
}
