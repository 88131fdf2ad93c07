package com.google.a;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Stand-in for protobuf's obfuscated InvalidProtocolBufferException. The generated parseFrom
 * throws the real class, so a catch must name the real one (or a supertype).
 */
public class y extends InvalidProtocolBufferException {

    public y(String description) {
        super(description);
    }
}
