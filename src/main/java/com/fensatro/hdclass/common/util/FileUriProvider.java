package com.fensatro.hdclass.common.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content Uris for the app's files through the FileProvider of the manifest, whose authority is
 * the application id given to init() plus ".fileprovider".
 */
public class FileUriProvider {

    private static String authority;

    public static void init(String applicationId) {
        authority = applicationId + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, authority, file);
    }
}
