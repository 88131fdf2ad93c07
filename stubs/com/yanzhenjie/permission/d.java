package com.yanzhenjie.permission;

import java.util.List;

/**
 * Stand-in for the obfuscated name of AndPermission 1.1.2's PermissionListener: the real callbacks
 * call the obfuscated ones.
 */
public interface d extends PermissionListener {

    void a(int requestCode, List<String> grantPermissions);

    void b(int requestCode, List<String> deniedPermissions);

    @Override
    default void onSucceed(int requestCode, List<String> grantPermissions) {
        a(requestCode, grantPermissions);
    }

    @Override
    default void onFailed(int requestCode, List<String> deniedPermissions) {
        b(requestCode, deniedPermissions);
    }
}
