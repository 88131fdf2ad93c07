package com.fensatro.hdclass.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast makeToast(Context context, int resId) {
        return makeToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, String msg) {
        return makeToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A null context returns null and shows nothing. Otherwise the toast is always short and is
     * shown before it is returned.
     */
    private static Toast makeToast(Context context, String msg, int duration) {
        if (context == null) {
            return null;
        }

        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();

        return toast;
    }
}
