package com.kr.police.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them, "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Now. */
    public static String getDateEN2() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /** A time given in seconds since 1970. */
    public static String getDateFromTimestamp(long seconds) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
