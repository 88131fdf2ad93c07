package io.a;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Stand-in for the obfuscated name of io.reactivex.CompletableObserver:
 * a(disposable) = onSubscribe, p_() = onComplete, a(error) = onError.
 */
public interface d_2 extends CompletableObserver {
    void a(io.a.b.c_2 disposable);

    void p_();

    void a(Throwable error);

    @Override
    default void onSubscribe(Disposable d) {
        a(io.a.b.c_2.wrap(d));
    }

    @Override
    default void onComplete() {
        p_();
    }

    @Override
    default void onError(Throwable e) {
        a(e);
    }
}
