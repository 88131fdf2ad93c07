package io.a;

import io.reactivex.CompletableEmitter;

/** Stand-in for the obfuscated name of io.reactivex.CompletableEmitter, wrapping the real one: c() = onComplete. */
public final class c_2 {
    private final CompletableEmitter real;

    c_2(CompletableEmitter real) {
        this.real = real;
    }

    public void c() {
        real.onComplete();
    }
}
