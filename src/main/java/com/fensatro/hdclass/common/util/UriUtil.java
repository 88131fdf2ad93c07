package com.fensatro.hdclass.common.util;

import android.net.Uri;

public class UriUtil {

    /**
     * http and https Uris, whose content is on a server.
     */
    public static boolean isRemote(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isRemoteUri(Uri uri) {
        return isRemote(uri);
    }

    public static boolean isNetworkUri(Uri uri) {
        return isRemote(uri);
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || Uri.EMPTY.equals(uri) || uri.toString().length() == 0;
    }

    public static boolean isValid(Uri uri) {
        return !isEmpty(uri);
    }

    public static boolean isValidUri(Uri uri) {
        return isValid(uri);
    }

    /**
     * A file Uri, or a bare path, whose path can be opened as a File.
     */
    public static boolean isLocalFile(Uri uri) {
        return !isEmpty(uri) && uri.getPath() != null
                && (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme()));
    }
}
