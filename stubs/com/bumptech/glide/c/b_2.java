package com.bumptech.glide.c;

/**
 * Stands in for Glide's enum {@link com.bumptech.glide.load.DecodeFormat} under its obfuscated
 * name; the real enum is looked up by the constant's name.
 */
public enum b_2 {
    PREFER_RGB_565
}
