package io.a;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import org.reactivestreams.Publisher;

/** Stand-in for the obfuscated name of io.reactivex.FlowableTransformer: a(upstream) = apply. */
public interface m<U, D> extends FlowableTransformer<U, D> {
    org.a.a_2<D> a(i<U> upstream);

    @Override
    default Publisher<D> apply(Flowable<U> upstream) {
        return a(i.wrap(upstream));
    }
}
