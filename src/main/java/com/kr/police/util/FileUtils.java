package com.kr.police.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Local files of pictures, clips and recordings.
 */
public class FileUtils {

    /**
     * Deletes a file; one that is already gone is left as it is.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * A new file for the camera to write a picture to, in the app's own pictures folder.
     */
    public static Uri createImagePathUri(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }
}
