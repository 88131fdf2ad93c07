package io.a.b;

import io.reactivex.disposables.Disposable;

/** Stand-in for the obfuscated name of io.reactivex.disposables.Disposable: a() = dispose, b() = isDisposed. */
public interface c_2 extends Disposable {
    void a();

    boolean b();

    @Override
    default void dispose() {
        a();
    }

    @Override
    default boolean isDisposed() {
        return b();
    }

    /** Hands a real Disposable on under the obfuscated name. */
    static c_2 wrap(final Disposable d) {
        if (d instanceof c_2) {
            return (c_2) d;
        }
        return new c_2() {
            @Override
            public void a() {
                d.dispose();
            }

            @Override
            public boolean b() {
                return d.isDisposed();
            }
        };
    }
}
