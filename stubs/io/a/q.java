package io.a;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/** Stand-in for the obfuscated name of io.reactivex.ObservableOnSubscribe: a(emitter) = subscribe. */
public interface q<T> extends ObservableOnSubscribe<T> {
    void a(p<T> emitter) throws Exception;

    @Override
    default void subscribe(ObservableEmitter<T> emitter) throws Exception {
        a(new p<T>(emitter));
    }
}
