package com.fensatro.hdclass.common.util;

import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlValidator {

    /**
     * Null or blank is false. Only http and https URLs that fully match WEB_URL pass.
     */
    public static boolean isValidUrl(String picUrl) {
        return !StringUtils.isBlank(picUrl)
                && (URLUtil.isHttpUrl(picUrl) || URLUtil.isHttpsUrl(picUrl))
                && Patterns.WEB_URL.matcher(picUrl).matches();
    }
}
