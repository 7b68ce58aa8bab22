// Stand-in for ExoPlayerView's ExoVideoView: plays through the platform's VideoView, which it holds.
package com.jarvanmo.exoplayerview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class ExoVideoView extends FrameLayout {
    private final VideoView videoView;
    private boolean playWhenReady;

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void play(SimpleMediaSource mediaSource) {
        play(mediaSource, true, 0);
    }

    public void play(SimpleMediaSource mediaSource, boolean playWhenReady, long positionMs) {
        videoView.setVideoURI(mediaSource.getUri());
        videoView.seekTo((int) positionMs);
        setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Pauses a playing video, or plays a paused one. */
    public void playPuasePop() {
        setPlayWhenReady(!playWhenReady);
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void stop() {
        setPlayWhenReady(false);
    }

    public void releaseSelfPlayer() {
        stop();
        videoView.stopPlayback();
    }
}
