package io.a;

import io.reactivex.ObservableEmitter;

/**
 * Stand-in for the obfuscated name of io.reactivex.ObservableEmitter, wrapping the real one:
 * a(value) = onNext, a(error) = onError, b() = isDisposed, c() = onComplete.
 */
public final class p<T> {
    private final ObservableEmitter<T> real;

    p(ObservableEmitter<T> real) {
        this.real = real;
    }

    public void a(T value) {
        real.onNext(value);
    }

    public void a(Throwable error) {
        real.onError(error);
    }

    public boolean b() {
        return real.isDisposed();
    }

    public void c() {
        real.onComplete();
    }
}
