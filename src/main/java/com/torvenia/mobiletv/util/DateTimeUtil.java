/*
 * Formats the current moment with a pattern the caller supplies, such as DATE_PATTERN or
 * TIME_PATTERN, through one shared instance.
 */
package com.torvenia.mobiletv.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    private static DateTimeUtil INSTANCE = new DateTimeUtil();

    public static String DATE_PATTERN = "yyyy-MM-dd";

    public static String TIME_PATTERN = "HH:mm";

    private DateTimeUtil() {
    }

    public static DateTimeUtil getInstance() {
        return INSTANCE;
    }

    public String formatNow(String pattern) {
        Date date = new Date();
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

}
