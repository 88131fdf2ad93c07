/*
 * Starts the system installer on an APK file, passing a content Uri so that the installer may read
 * a file kept in app storage.
 */
package com.fensatro.hdclass.common.util;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class DeviceUtils {

    /**
     * Hands the APK to the package installer through the FileProvider.
     */
    public static void installApk(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriProvider.getUriForFile(activity, apkFile),
                "application/vnd.android.package-archive");
        // Without the read grant the installer cannot open the content Uri; the Uri itself depends
        // on FileUriProvider.init having set the authority first.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
