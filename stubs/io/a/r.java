package io.a;

import io.reactivex.ObservableSource;

/** Stand-in for the obfuscated name of io.reactivex.ObservableSource. */
public interface r<T> extends ObservableSource<T> {
}
