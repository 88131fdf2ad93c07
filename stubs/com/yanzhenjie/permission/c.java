package com.yanzhenjie.permission;

/**
 * Stand-in for the obfuscated name of AndPermission 1.1.2's Permission groups.
 */
public class c {

    public static final String[] b = Permission.CAMERA;

    public static final String[] e = Permission.MICROPHONE;

    public static final String[] i = Permission.STORAGE;
}
