package org.a;

import org.reactivestreams.Publisher;

/** Stand-in for the obfuscated name of org.reactivestreams.Publisher. */
public interface a_2<T> extends Publisher<T> {
}
