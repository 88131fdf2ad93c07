package com.google.a;

import com.google.protobuf.Duration;

/**
 * Stand-in for protobuf's obfuscated well-known Duration: {@code k.e().a(seconds)} builds a
 * com.google.protobuf.Duration (the quiz answers' voice_duration).
 */
public final class k {

    private k() {
    }

    /** newBuilder */
    public static a_2 e() {
        return new a_2();
    }

    public static final class a_2 {
        private final Duration.Builder builder = Duration.newBuilder();

        /** setSeconds; returns the built Duration so it can be passed where one is set. */
        public Duration a(long seconds) {
            return builder.setSeconds(seconds).build();
        }
    }
}
