package com.fensatro.hdclass.common.util;

import android.app.Activity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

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
        if(AndPermission.hasPermission(activity, Permission.STORAGE)){
            hasRight = true;
        }else{
            AndPermission.with(activity).permission(Permission.STORAGE).requestCode(1000)
                    .callback(callback).start();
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
        AndPermission.with(activity).permission(Permission.MICROPHONE).requestCode(10001).callback(callback).start();
    }
}
