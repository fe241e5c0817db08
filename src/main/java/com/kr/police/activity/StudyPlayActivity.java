/*
 * Full-screen player for a study video that also measures how long the screen stays in the
 * foreground. onCreate reads the path, sizes the SurfaceVideoView to the screen width and
 * registers this activity as its listeners, so preparation, state, error, info, click and
 * completion events all come back here. onResume restarts a paused video and starts a one-hour
 * CountDownTimer that keeps secondsLeft current; onPause cancels it and adds the elapsed seconds
 * to the shared PoliceApplication count. Buffering events pause and restart playback, while
 * errors, taps and the back key close the screen.
 */
package com.kr.police.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.util.CountDownTimer;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.MediaRecorderBase;
import com.mabeijianxi.smallvideorecord2.StringUtils;
import com.mabeijianxi.smallvideorecord2.SurfaceVideoView;

import java.io.Serializable;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * Plays the video at the "path" extra, scaled to the screen width. A tap on the video or root
 * view, or the back key, closes it. Playback loops on completion. While the screen is resumed, a
 * one-hour countdown runs, and the seconds watched are added to the application's count on pause.
 */
@ContentView(R.layout.activity_video_player)
public class StudyPlayActivity extends AppCompatActivity implements
        SurfaceVideoView.OnPlayStateListener, MediaPlayer.OnErrorListener
        , MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    private SurfaceVideoView mVideoView;
    private View mPlayerStatus;
    private View mLoading;
    /**
     * Set only in onPause when the video was playing, so a video the user had paused is not
     * restarted by onResume.
     */
    private boolean mNeedResume;
    private String mPath;
    public PoliceApplication mApplication;
    private CountDownTimer timer;
    /**
     * Seconds left on the current countdown, written on each tick and read in onPause.
     */
    int secondsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mApplication == null) {
            mApplication = (PoliceApplication) getApplication();
        }
        // getExtras() must be non-null here, so whoever starts this screen has to supply an extras
        // bundle.
        mPath = getIntent().getExtras().getString("path");

        if (StringUtils.isEmpty(mPath)) {
            finish();
            return;
        }
        mVideoView = findViewById(R.id.videoview);
        final int width = MediaRecorderBase.SMALL_VIDEO_WIDTH;
        final int height = MediaRecorderBase.SMALL_VIDEO_HEIGHT;
        // Height is the screen width divided by the height-to-width ratio, keeping the aspect
        // ratio; with a ratio of 0.75, a 1080-pixel-wide screen gives 1080 / 0.75 = 1440.
        float sh = getScreenWidth(this) / (height / (width * 1.0f));
        mVideoView.getLayoutParams().height = (int) sh;
        mVideoView.requestLayout();
        mPlayerStatus = findViewById(R.id.play_status);
        mLoading = findViewById(R.id.loading);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        findViewById(R.id.root).setOnClickListener(this);
        mVideoView.setVideoPath(mPath);
    }

    public int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && mNeedResume) {
            mNeedResume = false;
            // A released player has to be reopened; one that was only paused can simply start
            // again.
            if (mVideoView.isRelease()) {
                mVideoView.reOpen();
            } else {
                mVideoView.start();
            }
        }

        // onPause sets timer to null, so each resume starts a fresh hour rather than a second
        // timer alongside the first.
        if (timer == null) {
            // This counts down one hour with one-second ticks. secondsLeft holds the seconds still
            // left: after 90 s it is about 3510.
            timer = new CountDownTimer(60 * 60 * 1000, 1 * 1000) {
                @Override
                public void onFinish(long millisUntilFinished) {

                }

                @Override
                public void onTick(long millisUntilFinished) {
                    secondsLeft = (int) (millisUntilFinished / 1000);
                }
            }.start();
        }
    }

    class Interupt implements Serializable{
        int remain;
        boolean zhongduan;

        public boolean isZhongduan() {
            return zhongduan;
        }

        public void setZhongduan(boolean zhongduan) {
            this.zhongduan = zhongduan;
        }

        public int getRemain() {
            return remain;
        }

        public void setRemain(int remain) {
            this.remain = remain;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause follows onResume in the lifecycle, so the timer created there is present here.
        timer.cancel();
        timer = null;
        // Adds the seconds watched since the last resume: the hour less the seconds still left.
        mApplication.remain += 60 * 60 - secondsLeft;

        if (mVideoView != null && mVideoView.isPlaying()) {
            mNeedResume = true;
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks matter when onCreate finished early on an empty path, since then neither the
        // timer nor the video view was set up.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Plays at the volume SurfaceVideoView reads from the system, then hides the loading view
        // once playback starts.
        mVideoView.setVolume(SurfaceVideoView.getSystemVolumn(this));
        mVideoView.start();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        // The play-status view appears whenever playback stops and hides while it plays.
        mPlayerStatus.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        // Returning false lets MediaPlayer also call onCompletion, which skips reOpen because the
        // activity is already finishing.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root || id == R.id.videoview) {
            finish();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            // Reopening on completion makes the video loop; skipped while finishing so a closing
            // screen does not restart it.
            mVideoView.reOpen();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Clears the view's background once frames render, through setBackground from
                // Jelly Bean on and setBackgroundDrawable before it.
                if (DeviceUtils.hasJellyBean()) {
                    mVideoView.setBackground(null);
                } else {
                    mVideoView.setBackgroundDrawable(null);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Playback pauses while the stream buffers and restarts when buffering ends,
                // unless the screen is closing.
                if (!isFinishing()) {
                    mVideoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing()) {
                    mVideoView.start();
                }
                break;

            // These info codes are ignored, and false is returned for every code.
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:

                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        switch (key) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys go to the video view, which handles them together with this
                // activity.
                mVideoView.dispatchKeyEvent(this, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // False leaves every key unconsumed, so the default handling still runs after these cases.
        return false;
    }
}
