package io.a;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;

/** Stand-in for the obfuscated name of io.reactivex.CompletableTransformer: a(upstream) = apply. */
public interface g_2 extends CompletableTransformer {
    f_2 a(b_2 upstream);

    @Override
    default CompletableSource apply(Completable upstream) {
        return a(b_2.wrap(upstream));
    }
}
