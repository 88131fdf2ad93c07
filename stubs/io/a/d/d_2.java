package io.a.d;

import io.reactivex.functions.Consumer;

/** Stand-in for the obfuscated name of io.reactivex.functions.Consumer: a(t) = accept. */
public interface d_2<T> extends Consumer<T> {
    void a(T t) throws Exception;

    @Override
    default void accept(T t) throws Exception {
        a(t);
    }
}
