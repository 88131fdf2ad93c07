package com.fensatro.hdclass.common.util;

import android.app.Activity;

public class PermissionHelper {

    /**
     * 确认权限
     *
     * @param callback  回调
     * @return 是否已经获得权限
     */
    public static boolean ensurePermission(Activity activity,Object callback) {
        // True only if already granted. Otherwise it starts a request with code 1000, reports to
        // callback and returns false.
        boolean hasRight = false;
        if(com.yanzhenjie.permission.a_2.a(activity, com.yanzhenjie.permission.c_2.i)){
            hasRight = true;
        }else{
            com.yanzhenjie.permission.a_2.a(activity).a(com.yanzhenjie.permission.c_2.i).a(1000)
                    .a(callback).a();
        }
        return hasRight;
    }

    /**
     * 请求权限
     *
     * @param callback  回调
     */
    public static void requestPermission(Activity activity,Object callback) {
        // Always starts a request with code 10001, even if the permission is already granted.
        com.yanzhenjie.permission.a_2.a(activity).a(com.yanzhenjie.permission.c_2.e).a(10001).a(callback).a();
    }
}
