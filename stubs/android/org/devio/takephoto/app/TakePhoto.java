/*
 * Stand-in for TakePhoto (org.devio.takephoto.app.TakePhoto): takes a picture with the camera or
 * picks pictures from the gallery, compresses them and hands them to its TakeResultListener.
 */
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;

public interface TakePhoto {
    /** Takes one picture with the camera, written to the given file Uri. */
    void onPickFromCapture(Uri outPutUri);

    /** Picks up to limit pictures from the gallery. */
    void onPickMultiple(int limit);

    /** Compresses what the next capture or pick brings. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
