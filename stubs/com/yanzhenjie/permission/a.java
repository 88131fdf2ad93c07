package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the obfuscated name of AndPermission 1.1.2's AndPermission; each member hands on to
 * the real one.
 */
public class a {

    public static g a(Activity activity) {
        return new g(AndPermission.with(activity));
    }

    public static g a(Fragment fragment) {
        return new g(AndPermission.with(fragment));
    }

    public static boolean a(Context context, String... permissions) {
        return AndPermission.hasPermission(context, permissions);
    }
}
