/*
 * Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2): device checks.
 */
package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

public class DeviceUtils {
    public static boolean isZte() {
        return Build.MANUFACTURER.toLowerCase().contains("zte");
    }
}
