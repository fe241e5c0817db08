/*
 * Produces an upright JPEG copy of a picture file. It decodes the whole bitmap and rotates it by
 * the angle read from the EXIF orientation tag. It writes the result at quality 80 beside the
 * source, under the source's base name plus "_r.jpg", and then deletes the source. The single
 * shared instance holds no state between calls.
 */
package com.kr.police.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns a picture upright as its EXIF orientation says and compresses it again, as a new JPEG
 * beside it; the picture it came from is deleted.
 */
public class RotateCompressImageTool {
    private static RotateCompressImageTool instance;

    /**
     * Created on first use while holding the class lock, so concurrent first calls share one
     * instance.
     */
    public static synchronized RotateCompressImageTool getInstance() {
        if (instance == null) {
            instance = new RotateCompressImageTool();
        }
        return instance;
    }

    /**
     * The path of the upright, compressed copy; the given path when the picture cannot be read.
     */
    public String compRotate(String path) {
        // decodeFile returns null for a missing or undecodable file. In that case the path comes
        // back unchanged and nothing is deleted.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        int degree = degree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File source = new File(path);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // For example, /x/IMG_1.jpg becomes /x/IMG_1_r.jpg. A name with no dot, or one that starts
        // with its only dot such as ".jpg", keeps the whole name before "_r.jpg".
        File dest = new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_r.jpg");
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails, the source file is kept and its own path is returned.
            return path;
        }
        source.delete();
        return dest.getPath();
    }

    private static int degree(String path) {
        try {
            // Mirrored or transposed orientations, and a missing tag, all fall to default and are
            // not rotated.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read is treated as needing no rotation.
            return 0;
        }
    }
}
