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
    public static boolean isDisposed(io.a.b.c_2 disposable) {
        return !(disposable != null && !disposable.b());
    }

    public static void dispose(io.a.b.c_2 disposable) {
        // Skips null and already-disposed values, so calling this twice is harmless.
        if (isDisposed(disposable)) {
            return;
        }
        disposable.a();
    }
}
