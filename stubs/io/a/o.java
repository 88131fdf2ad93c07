package io.a;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Stand-in for the obfuscated name of io.reactivex.Observable. It is a real Observable, so the
 * real operators work on it too; the obfuscated ones hand on to the real ones and wrap the
 * result. a(observer) is subscribeActual: a subclass overrides either name, and each hands on to
 * the other.
 */
public abstract class o<T> extends Observable<T> implements r<T> {

    protected void a(t<? super T> observer) {
        subscribeActual(observer.real);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        a(new t<>(observer));
    }

    /** Hands a real ObservableSource on under the obfuscated name. */
    @SuppressWarnings("unchecked")
    public static <T> o<T> wrap(final ObservableSource<T> source) {
        if (source instanceof o) {
            return (o<T>) source;
        }
        return new o<T>() {
            @Override
            protected void a(t<? super T> observer) {
                source.subscribe(observer.real);
            }
        };
    }

    /** create */
    public static <T> o<T> a(q<T> source) {
        return wrap(Observable.create(source));
    }

    /** error */
    public static <T> o<T> a(Throwable error) {
        return wrap(Observable.<T>error(error));
    }

    /** timer */
    public static o<Long> a(long delay, TimeUnit unit) {
        return wrap(Observable.timer(delay, unit));
    }

    /** compose */
    public <R> o<R> a(ObservableTransformer<? super T, ? extends R> composer) {
        return wrap(compose(composer));
    }

    /** doOnSubscribe */
    public o<T> a(final Consumer<? super io.a.b.c_2> onSubscribe) {
        return wrap(doOnSubscribe(d -> onSubscribe.accept(io.a.b.c_2.wrap(d))));
    }

    /** concatMap */
    public <R> o<R> a(Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
        return wrap(concatMap(mapper));
    }

    /** flatMap */
    public <R> o<R> b(Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
        return wrap(flatMap(mapper));
    }

    /** sample */
    public o<T> b(long period, TimeUnit unit) {
        return wrap(sample(period, unit));
    }

    /** observeOn */
    public o<T> a(u scheduler) {
        return wrap(observeOn(scheduler.real));
    }

    /** subscribeOn */
    public o<T> b(u scheduler) {
        return wrap(subscribeOn(scheduler.real));
    }

    /** unsubscribeOn */
    public o<T> c(u scheduler) {
        return wrap(unsubscribeOn(scheduler.real));
    }

    /** subscribe(onNext) */
    public io.a.b.c_2 b(Consumer<? super T> onNext) {
        return io.a.b.c_2.wrap(subscribe(onNext));
    }

    /** subscribe(onNext, onError) */
    public io.a.b.c_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return io.a.b.c_2.wrap(subscribe(onNext, onError));
    }

    /** subscribe(onNext, onError, onComplete) */
    public io.a.b.c_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError, Action onComplete) {
        return io.a.b.c_2.wrap(subscribe(onNext, onError, onComplete));
    }
}
