/*
 * Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2), a camera device that
 * is not rebuilt: it keeps the folder recordings go to.
 */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class JianXiCamera {
    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void initialize(boolean debug, String logPath) {
        new File(videoCachePath).mkdirs();
    }
}
