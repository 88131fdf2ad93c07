package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the obfuscated name of AndPermission 1.1.2's @PermissionNo; a() is its
 * request code. The request stand-in {@link g} calls the methods that carry it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface e {
    int a();
}
