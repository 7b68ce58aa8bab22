/*
 * Plays one video of a list passed in the starting intent, and steps through that list with
 * previous and next buttons that wrap around at either end. Each video played, including each
 * step, is added to the stored history. The popup and background buttons hand the list, the index
 * and the current playback position to FloatWindowService through a static field and intent
 * extras. They then close this activity so its player is released.
 */
package com.uk.uhdfastvideo.hdvideoplayer.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.jarvanmo.exoplayerview.ui.ExoVideoView;
import com.jarvanmo.exoplayerview.ui.SimpleMediaSource;
import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.HistoryUtility;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.Utils;
import com.uk.uhdfastvideo.hdvideoplayer.floating.FloatWindowService;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the video at "video_index" of the "video_list" in the "video_info" bundle, moves to the
 * previous or next one, and hands the video on to the popup or background player.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
    private ExoVideoView exoVideoView;
    private List<Video> videoList;
    private int videoIndex;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        exoVideoView = findViewById(R.id.videoView);
        // The intent must carry this bundle with both keys; the list comes back as a Serializable,
        // which Video's serializability allows.
        Bundle videoInfo = getIntent().getBundleExtra("video_info");
        videoIndex = videoInfo.getInt("video_index");
        videoList = (List<Video>) videoInfo.getSerializable("video_list");
        findViewById(R.id.btn_previous).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_popup).setOnClickListener(this);
        findViewById(R.id.btn_background).setOnClickListener(this);
        playVideo();
    }

    private void playVideo() {
        Video video = videoList.get(videoIndex);
        // The media source gets a file URI built from the video's path in the media store.
        SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(video.getData()))));
        mediaSource.setDisplayName(video.getTitle());
        exoVideoView.play(mediaSource);
        setTitle(video.getTitle());
        // Recording here rather than in onClick means the first video and every previous or next
        // step all enter the history.
        HistoryUtility.addToHistory(this, video);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_previous:
                // Adding the size before the modulo keeps the result non-negative: at index 0 of 4
                // videos, (0 - 1 + 4) % 4 = 3, the last one.
                videoIndex = (videoIndex - 1 + videoList.size()) % videoList.size();
                playVideo();
                break;
            case R.id.btn_next:
                // From the last index, 3 of 4, (3 + 1) % 4 = 0 wraps to the first.
                videoIndex = (videoIndex + 1) % videoList.size();
                playVideo();
                break;
            case R.id.btn_popup:
                startFloatingPlayer(true);
                break;
            case R.id.btn_background:
                startFloatingPlayer(false);
                break;
        }
    }

    /** Goes on playing in the floating window (pop) or in the background, from the same time. */
    private void startFloatingPlayer(boolean pop) {
        if (pop && !Settings.canDrawOverlays(this)) {
            // The user grants the overlay permission first, then chooses Popup again.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
            return;
        }
        // The service reads its list from this static field, so it is set before startService, as
        // a new ArrayList to match the field's type.
        Utils.videosListPopup = new ArrayList<>(videoList);
        Intent intent = new Intent(this, FloatWindowService.class);
        intent.putExtra("pos", videoIndex);
        intent.putExtra("pop", pop);
        intent.putExtra("seek", true);
        intent.putExtra("timetoseek", exoVideoView.getCurrentPosition());
        startService(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        exoVideoView.releaseSelfPlayer();
        super.onDestroy();
    }
}
