package io.a;

import io.reactivex.Scheduler;

/** Stand-in for the obfuscated name of io.reactivex.Scheduler: carries the real scheduler to o, i and b_2. */
public final class u {
    final Scheduler real;

    public u(Scheduler real) {
        this.real = real;
    }
}
