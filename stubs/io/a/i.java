package io.a;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/**
 * Stand-in for the obfuscated name of io.reactivex.Flowable: a real Flowable over a publisher,
 * whose obfuscated operators hand on to the real ones and wrap the result.
 */
public final class i<T> extends Flowable<T> implements org.a.a_2<T> {
    private final Publisher<T> source;

    private i(Publisher<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(subscriber);
    }

    /** Hands a real Publisher (a Flowable, say) on under the obfuscated name. */
    @SuppressWarnings("unchecked")
    public static <T> i<T> wrap(Publisher<T> source) {
        return source instanceof i ? (i<T>) source : new i<T>(source);
    }

    /** compose */
    public <R> i<R> a(FlowableTransformer<? super T, ? extends R> composer) {
        return wrap(compose(composer));
    }

    /** observeOn */
    public i<T> a(u scheduler) {
        return wrap(observeOn(scheduler.real));
    }

    /** subscribeOn */
    public i<T> b(u scheduler) {
        return wrap(subscribeOn(scheduler.real));
    }

    /** unsubscribeOn */
    public i<T> c(u scheduler) {
        return wrap(unsubscribeOn(scheduler.real));
    }

    /** subscribe(onNext) */
    public io.a.b.c_2 a(Consumer<? super T> onNext) {
        return io.a.b.c_2.wrap(subscribe(onNext));
    }
}
