package com.yanzhenjie.permission;

/**
 * The decompiler's other name for the Permission groups stand-in {@link c}.
 */
public class c_2 extends c {
}
