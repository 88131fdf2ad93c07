package com.yanzhenjie.permission;

/**
 * The decompiler's other name for the AndPermission stand-in {@link a}.
 */
public class a_2 extends a {
}
