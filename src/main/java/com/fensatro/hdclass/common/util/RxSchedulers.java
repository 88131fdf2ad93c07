package com.fensatro.hdclass.common.util;

import io.a.u;

public class RxSchedulers {
    public static <T> io.a.s<T, T> applySchedulers() {
        return applySchedulers(io.a.h.a_2.b());
    }

    private static <T> io.a.s<T, T> applySchedulers(final u scheduler) {
        return new io.a.s<T, T>() {
            @Override
            public io.a.r<T> a(io.a.o<T> upstream) {
                return upstream
                        .b(scheduler)
                        .a(io.a.a.b.a_2.a())
                        .c(io.a.a.b.a_2.a());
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
