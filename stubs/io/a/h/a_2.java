package io.a.h;

import io.a.u;
import io.reactivex.schedulers.Schedulers;

/** Stand-in for the obfuscated name of io.reactivex.schedulers.Schedulers: b() = io. */
public final class a_2 {
    private a_2() {
    }

    public static u b() {
        return new u(Schedulers.io());
    }
}
