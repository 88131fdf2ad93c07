package com.fensatro.hdclass.common.util;

import java.nio.charset.Charset;

public class StringUtils {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }

    /**
     * Null, empty, or made only of characters with code 32 or below. Unicode spaces above 32, such
     * as the no-break space, count as non-blank.
     */
    public static boolean isBlank(String str){
        return isEmpty(str) || isWhitespace(str);
    }

    public static String toBase64(byte[] data) {
        // DEFAULT inserts line breaks and a trailing newline into the output.
        return new String(android.util.Base64.encode(data, android.util.Base64.DEFAULT));
    }

    public static String encodeUtf8Base64(String str) {
        byte[] data = str.getBytes(UTF8);
        data = android.util.Base64.encode(data, android.util.Base64.DEFAULT);
        return new String(data);
    }

    /**
     * Null gives null. Malformed Base64 makes decode throw IllegalArgumentException.
     */
    public static String decodeUtf8Base64(String str) {
        if (str == null) {
            return null;
        } else {
            byte[] data = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
            return new String(data, UTF8);
        }
    }

    /**
     * Scans from both ends toward the middle. It needs at least one character, which isBlank
     * ensures.
     */
    private static boolean isWhitespace(String str) {
        boolean res = true;
        int len = str.length();
        int mid = len / 2;
        int j = len - 1;

        for (int i = 0; i <= mid; ++i) {
            if (str.charAt(i) > 32 || str.charAt(j) > 32) {
                res = false;
                break;
            }

            --j;
        }

        return res;
    }

    /**
     * ASCII letters and digits only. An empty string returns true; null throws.
     */
    public static boolean isAlphanumeric(String str){
        int matchCount = 0;
        for(int i=0;i<str.length();i++){
            if((str.charAt(i)>='0'&&str.charAt(i)<='9')
                    ||(str.charAt(i)>='a'&&str.charAt(i)<='z')
                    ||(str.charAt(i)>='A'&&str.charAt(i)<='Z')){
                matchCount++;
            }
        }
        return matchCount==str.length();
    }

    /**
     * Returns -1, 0 or 1. Missing trailing parts count as zero, so "1.2" equals "1.2.0" and
     * "1.2.1" beats "1.2". A non-numeric part throws NumberFormatException.
     */
    public static int compareVersions(String lhs, String rhs) {
        if (lhs.equals(rhs)) {
            return 0;
        }

        String[] lhsVersions = lhs.split("\\.");
        String[] rhsVersions = rhs.split("\\.");
        int len = Math.min(lhsVersions.length, rhsVersions.length);
        int diff = 0;
        int i;

        for (i = 0; i < len; ++i) {
            diff = Integer.parseInt(lhsVersions[i]) - Integer.parseInt(rhsVersions[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff == 0) {
            // Continues from the end of the shared prefix; only the longer list has parts left.
            for (i = i; i < lhsVersions.length; ++i) {
                if (Integer.parseInt(lhsVersions[i]) > 0) {
                    return 1;
                }
            }

            for (i = i; i < rhsVersions.length; ++i) {
                if (Integer.parseInt(rhsVersions[i]) > 0) {
                    return -1;
                }
            }

            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }
}
