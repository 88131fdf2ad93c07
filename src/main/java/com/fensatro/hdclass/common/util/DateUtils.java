/*
 * Formats dates with a new SimpleDateFormat on every call, using the device's default locale and
 * time zone, so calls from different threads share no formatter state. The many constants and
 * methods are aliases of two patterns and one format routine.
 */
package com.fensatro.hdclass.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** For file names: no characters that file systems refuse, millisecond resolution. */
    public static final String FILE_NAME_FORMAT = "yyyyMMdd_HHmmssSSS";
    /**
     * The pattern always gives 18 characters (8 for the date, 1 underscore, 6 for the time, 3 for
     * milliseconds), so with four-digit years the names sort as text in time order.
     */
    public static final String fileNameFormat = FILE_NAME_FORMAT;
    public static final String FORMAT = FILE_NAME_FORMAT;
    public static final String DATE_FORMAT = FILE_NAME_FORMAT;
    public static final String TIMESTAMP_FORMAT = FILE_NAME_FORMAT;

    /** For display. */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE_TIME = DATE_TIME_FORMAT;
    public static final String DEFAULT_PATTERN = DATE_TIME_FORMAT;

    /**
     * Because the default time zone is used, the same millis print differently on devices set to
     * different zones; a pattern with an unknown letter throws IllegalArgumentException.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }
}
