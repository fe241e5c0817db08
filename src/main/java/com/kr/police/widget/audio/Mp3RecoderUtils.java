/*
 * Records microphone audio into a new timestamped .m4a file and reports its level while recording.
 * startRecord first stops any recording still running, then sets up a fresh MediaRecorder and
 * posts the update runnable to a main-thread handler. That runnable reposts itself every interval
 * for as long as the recorder field is non-null. stopRecord removes the runnable before it stops
 * and releases the recorder, so no level report follows a stop. The path and name of the latest
 * file stay readable after the stop.
 */
package com.kr.police.widget.audio;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.xutils.x;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice clip from the microphone with the platform's MediaRecorder (AAC in an MPEG-4
 * file), in the app's own music folder. While recording, the listener is told the sound level
 * every 100 ms.
 */
public class Mp3RecoderUtils {

    public interface OnAudioStatusUpdateListener {
        /** The current sound level in decibels. */
        void onUpdate(double db);
    }

    /**
     * Delay in milliseconds between two level reports, so about ten reports a second.
     */
    private static final int UPDATE_INTERVAL = 100;

    /**
     * Bound to the main looper, so the update runnable and therefore the listener always run on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private OnAudioStatusUpdateListener listener;
    private String filePath = "";
    private String fileName = "";

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            if (listener != null) {
                // getMaxAmplitude gives the peak since its last call, turned into decibels as
                // 20·log10: 1000 gives 60 dB and 32767 gives about 90.3 dB. Values of 0 or 1 give
                // 0, which keeps log10(0), negative infinity, from reaching the listener.
                listener.onUpdate(amplitude > 1 ? 20 * Math.log10(amplitude) : 0);
            }
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recorder != null) {
            // Releases the earlier recorder before a new one replaces it; the earlier file stays
            // on disk.
            stopRecord();
        }
        File dir = x.app().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the app's
            // internal files directory is used instead.
            dir = new File(x.app().getFilesDir(), Environment.DIRECTORY_MUSIC);
        }
        dir.mkdirs();
        // The millisecond timestamp gives each recording its own file. Both path fields are set
        // before prepare, so they name the new file even when starting fails.
        fileName = "luyin_" + System.currentTimeMillis() + ".m4a";
        filePath = new File(dir, fileName).getPath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. A call out of order throws IllegalStateException, which the catch below
            // handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            handler.post(update);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /** Stops recording; the clip stays at getFilePath(). */
    public void stopRecord() {
        handler.removeCallbacks(update);
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped straight after starting: the clip holds no sound.
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
