package io.a.d;

import io.reactivex.functions.Action;

/** Stand-in for the obfuscated name of io.reactivex.functions.Action: a() = run. */
public interface a_2 extends Action {
    void a() throws Exception;

    @Override
    default void run() throws Exception {
        a();
    }
}
