package io.a.a.b;

import io.a.u;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** Stand-in for the obfuscated name of io.reactivex.android.schedulers.AndroidSchedulers: a() = mainThread. */
public final class a_2 {
    private a_2() {
    }

    public static u a() {
        return new u(AndroidSchedulers.mainThread());
    }
}
