/*
 * Stand-in for the small-video recorder's text helper (com.mabeijianxi.smallvideorecord2.StringUtils).
 */
package com.mabeijianxi.smallvideorecord2;

public class StringUtils {
    /** Null, empty or only blanks. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
