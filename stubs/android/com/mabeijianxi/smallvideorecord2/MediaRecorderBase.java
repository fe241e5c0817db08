/*
 * Stand-in for the small-video recorder (com.mabeijianxi.smallvideorecord2.MediaRecorderBase): the
 * size of a small video, which the player scales to the screen.
 */
package com.mabeijianxi.smallvideorecord2;

public class MediaRecorderBase {
    public static int SMALL_VIDEO_WIDTH = 480;
    public static int SMALL_VIDEO_HEIGHT = 360;
}
