package io.a;

import io.reactivex.Observer;

/**
 * Stand-in for the obfuscated name of io.reactivex.Observer, wrapping the real one:
 * a(disposable) = onSubscribe, a_(value) = onNext, c() = onComplete.
 */
public final class t<T> {
    final Observer<T> real;

    t(Observer<T> real) {
        this.real = real;
    }

    public void a(io.a.b.c_2 disposable) {
        real.onSubscribe(disposable);
    }

    public void a_(T value) {
        real.onNext(value);
    }

    public void c() {
        real.onComplete();
    }
}
