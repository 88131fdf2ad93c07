package com.yanzhenjie.permission;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Stand-in for the obfuscated Request of AndPermission 1.1.2 (its letter is never named in the
 * code): wraps the real request. A callback that is no PermissionListener is handed on as one that
 * calls its methods annotated with the obfuscated @PermissionYes/@PermissionNo ({@link f}/{@link f_2},
 * {@link e}/{@link e_2}) for the request code, as the library does for its own annotations.
 */
public class g {

    private final Request request;

    g(Request request) {
        this.request = request;
    }

    public g a(String... permissions) {
        request.permission(permissions);
        return this;
    }

    public g a(String[]... permissionsArray) {
        request.permission(permissionsArray);
        return this;
    }

    public g a(int requestCode) {
        request.requestCode(requestCode);
        return this;
    }

    public g a(final Object callback) {
        if (callback == null || callback instanceof PermissionListener) {
            request.callback(callback);
        } else {
            request.callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    callAnnotated(callback, requestCode, true, grantPermissions);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    callAnnotated(callback, requestCode, false, deniedPermissions);
                }
            });
        }
        return this;
    }

    public void a() {
        request.start();
    }

    private static void callAnnotated(Object target, int requestCode, boolean granted, List<String> permissions) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            for (Annotation annotation : method.getAnnotations()) {
                int code;
                if (annotation instanceof f && granted) {
                    code = ((f) annotation).a();
                } else if (annotation instanceof f_2 && granted) {
                    code = ((f_2) annotation).a();
                } else if (annotation instanceof e && !granted) {
                    code = ((e) annotation).a();
                } else if (annotation instanceof e_2 && !granted) {
                    code = ((e_2) annotation).a();
                } else {
                    continue;
                }
                if (code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, permissions);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
    }
}
