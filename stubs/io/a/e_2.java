package io.a;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Stand-in for the obfuscated name of io.reactivex.CompletableOnSubscribe: a(emitter) = subscribe. */
public interface e_2 extends CompletableOnSubscribe {
    void a(c_2 emitter) throws Exception;

    @Override
    default void subscribe(CompletableEmitter emitter) throws Exception {
        a(new c_2(emitter));
    }
}
