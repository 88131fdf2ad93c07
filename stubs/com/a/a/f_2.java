package com.a.a;

import com.orhanobut.logger.Logger;

/**
 * Stands in for orhanobut Logger's {@link Logger} under its obfuscated name: a = d (debug),
 * b = e (error), c = w (warning), in the order the real class declares them.
 */
public final class f_2 {

    private f_2() {
    }

    public static void a(String message, Object... args) {
        Logger.d(message, args);
    }

    public static void b(String message, Object... args) {
        Logger.e(message, args);
    }

    public static void c(String message, Object... args) {
        Logger.w(message, args);
    }
}
