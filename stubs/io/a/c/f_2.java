package io.a.c;

import io.reactivex.exceptions.UndeliverableException;

/**
 * Stand-in for the obfuscated name of io.reactivex.exceptions.UndeliverableException (a final
 * class): io.a.g.a_2 hands each real one to the error handler as this, with the same cause.
 */
public final class f_2 extends RuntimeException {
    public f_2(UndeliverableException e) {
        super(e.getMessage(), e.getCause());
        setStackTrace(e.getStackTrace());
    }
}
