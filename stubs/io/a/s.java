package io.a;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/** Stand-in for the obfuscated name of io.reactivex.ObservableTransformer: a(upstream) = apply. */
public interface s<U, D> extends ObservableTransformer<U, D> {
    r<D> a(o<U> upstream);

    @Override
    default ObservableSource<D> apply(Observable<U> upstream) {
        return a(o.wrap(upstream));
    }
}
