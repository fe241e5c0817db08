/*
 * Stand-in for the small-video recorder's screen (com.mabeijianxi.smallvideorecord2
 * .MediaRecorderActivity): records a clip through the device's camera (ACTION_VIDEO_CAPTURE) into
 * the recorder's folder (JianXiCamera), takes its screenshot at captureThumbnailsTime and hands back
 * "video_uri" and "video_screenshot" to the screen that started it, as a result for request 111.
 */
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaRecorderActivity extends Activity {
    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String MEDIA_RECORDER_CONFIG_KEY = "media_recorder_config_key";
    public static final String OUTPUT_DIRECTORY = "output_directory";
    public static final String VIDEO_URI = "video_uri";
    public static final String VIDEO_SCREENSHOT = "video_screenshot";
    /** The request the calling screen gets the clip back under. */
    public static final int REQUEST_RECORD = 111;
    private static final int REQUEST_CAMERA = 1;

    private MediaRecorderConfig config;
    private File directory;
    private File video;

    /**
     * This only stores overGOActivityName and starts this screen for result 111. The small-video
     * library instead starts its recorder and, when recording ends, opens the activity named by
     * overGOActivityName with the clip's extras.
     */
    public static void goSmallVideoRecorder(Activity activity, String overGOActivityName, MediaRecorderConfig config) {
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        intent.putExtra(OVER_ACTIVITY_NAME, overGOActivityName);
        intent.putExtra(MEDIA_RECORDER_CONFIG_KEY, config);
        activity.startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (MediaRecorderConfig) getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG_KEY);
        String name = String.valueOf(System.currentTimeMillis());
        directory = new File(JianXiCamera.getVideoCachePath(), name);
        video = new File(directory, name + ".mp4");
        if (savedInstanceState != null) {
            return;
        }
        directory.mkdirs();
        // The clip is recorded by the device's camera app rather than by the library's own
        // recorder. Only recordTimeMax is passed on, so the config's size, frame rate, bit rate
        // and full-screen settings have no effect here.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getRecordTimeMax() / 1000);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("recording", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK && video.isFile() && video.length() > 0) {
            Intent result = new Intent();
            result.putExtra(OUTPUT_DIRECTORY, directory.getPath());
            result.putExtra(VIDEO_URI, video.getPath());
            result.putExtra(VIDEO_SCREENSHOT, screenshot().getPath());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The clip's frame at captureThumbnailsTime seconds, as a JPEG beside the clip. */
    private File screenshot() {
        File shot = new File(directory, video.getName().replace(".mp4", ".jpg"));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            Bitmap frame = retriever.getFrameAtTime(config.getCaptureThumbnailsTime() * 1000000L);
            if (frame != null) {
                try (OutputStream out = new FileOutputStream(shot)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shot;
    }
}
