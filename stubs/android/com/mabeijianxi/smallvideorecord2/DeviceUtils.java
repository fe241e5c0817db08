/*
 * Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2): device checks.
 */
package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

public class DeviceUtils {
    public static boolean isZte() {
        return Build.MANUFACTURER.toLowerCase().contains("zte");
    }

    /** Android 4.1 (API 16) or later. */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
