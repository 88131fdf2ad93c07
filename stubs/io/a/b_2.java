package io.a;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

/**
 * Stand-in for the obfuscated name of io.reactivex.Completable: a real Completable over a source,
 * whose obfuscated operators hand on to the real ones and wrap the result.
 */
public final class b_2 extends Completable implements f_2 {
    private final CompletableSource source;

    private b_2(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    /** Hands a real CompletableSource on under the obfuscated name. */
    public static b_2 wrap(CompletableSource source) {
        return source instanceof b_2 ? (b_2) source : new b_2(source);
    }

    /** create */
    public static b_2 a(e_2 source) {
        return wrap(Completable.create(source));
    }

    /** compose */
    public b_2 a(g_2 transformer) {
        return wrap(compose(transformer));
    }

    /** observeOn */
    public b_2 a(u scheduler) {
        return wrap(observeOn(scheduler.real));
    }

    /** subscribeOn */
    public b_2 b(u scheduler) {
        return wrap(subscribeOn(scheduler.real));
    }

    /** unsubscribeOn */
    public b_2 c(u scheduler) {
        return wrap(unsubscribeOn(scheduler.real));
    }

    /** subscribe(observer) */
    public void a(CompletableObserver observer) {
        subscribe(observer);
    }
}
