package io.a;

import io.reactivex.CompletableSource;

/** Stand-in for the obfuscated name of io.reactivex.CompletableSource. */
public interface f_2 extends CompletableSource {
}
