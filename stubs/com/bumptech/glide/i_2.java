package com.bumptech.glide;

/**
 * Stands in for Glide's enum {@link Priority} under its obfuscated name; the real enum is looked up
 * by the constant's name.
 */
public enum i_2 {
    IMMEDIATE, HIGH, NORMAL, LOW
}
