/*
 * Fills video rows for SelectableAdapter with the title, the duration as m:ss or h:mm:ss and the
 * size in 1024-based units, all formatted by Video. The adapter reads from and removes from the
 * very list passed in.
 */
package com.uk.uhdfastvideo.hdvideoplayer.b7hdvideoplayer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.util.List;

/** A row per video: its title, duration and size. */
public class VideosListAdapter extends SelectableAdapter<Video> {

    public VideosListAdapter(Context context, List<Video> videos) {
        super(context, videos, R.layout.item_video);
    }

    @Override
    protected void bindRow(View row, Video video) {
        ((TextView) row.findViewById(R.id.video_title)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.video_duration)).setText(video.getDuration());
        ((TextView) row.findViewById(R.id.video_size)).setText(video.getSizeReadable());
    }
}
