package com.google.a;

import com.google.protobuf.ByteString;

/** Stand-in for protobuf's obfuscated ByteString factory; hands on to com.google.protobuf.ByteString. */
public final class f_2 {

    private f_2() {
    }

    /** copyFrom */
    public static ByteString a(byte[] bytes) {
        return ByteString.copyFrom(bytes);
    }
}
