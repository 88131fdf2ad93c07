package com.fensatro.hdclass.common.util;

import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return applySchedulers(Schedulers.io());
    }

    private static <T> ObservableTransformer<T, T> applySchedulers(final Scheduler scheduler) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Null counts as disposed, so an unset field can be passed.
     */
    public static boolean isDisposed(io.reactivex.disposables.Disposable disposable) {
        return !(disposable != null && !disposable.isDisposed());
    }

    public static void dispose(io.reactivex.disposables.Disposable disposable) {
        // Skips null and already-disposed values, so calling this twice is harmless.
        if (isDisposed(disposable)) {
            return;
        }
        disposable.dispose();
    }
}
