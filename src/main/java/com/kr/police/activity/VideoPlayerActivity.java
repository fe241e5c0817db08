/*
 * Plays the path from the extras in the platform VideoView with a standard MediaController,
 * starting at once.
 */
package com.kr.police.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.kr.police.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Plays the video given under "path": a local file or a URL.
 */
@ContentView(R.layout.activity_video_view)
public class VideoPlayerActivity extends BaseActivity {
    @ViewInject(R.id.video_view)
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        String path = getIntent().getExtras().getString("path");
        // The controller gives the user play, pause and seek controls over the view.
        videoView.setMediaController(new MediaController(this));
        // The prefix "http" also matches https, so both go in as a URI; anything else is opened as
        // a file path.
        if (path.startsWith("http")) {
            videoView.setVideoURI(Uri.parse(path));
        } else {
            videoView.setVideoPath(path);
        }
        videoView.start();
    }
}
