package io.a.d;

import io.reactivex.functions.Function;

/** Stand-in for the obfuscated name of io.reactivex.functions.Function: a(t) = apply. */
public interface e_2<T, R> extends Function<T, R> {
    R a(T t) throws Exception;

    @Override
    default R apply(T t) throws Exception {
        return a(t);
    }
}
