package io.a.g;

import io.a.c.f_2;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/** Stand-in for the obfuscated name of io.reactivex.plugins.RxJavaPlugins: a(handler) = setErrorHandler. */
public final class a_2 {
    private a_2() {
    }

    public static void a(final Consumer<? super Throwable> handler) {
        RxJavaPlugins.setErrorHandler(handler == null ? null : new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                handler.accept(e instanceof UndeliverableException ? new f_2((UndeliverableException) e) : e);
            }
        });
    }
}
