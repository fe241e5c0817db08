/*
 * Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2): its debug log, handed
 * on to Android's log.
 */
package com.mabeijianxi.smallvideorecord2;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
