// Stand-in for ExoPlayerView's SimpleMediaSource: the address of one video. The stand-in player
// shows no title, so the display name is not kept.
package com.jarvanmo.exoplayerview.ui;

import android.net.Uri;

public class SimpleMediaSource {
    private final Uri uri;

    public SimpleMediaSource(String url) {
        uri = Uri.parse(url);
    }

    public void setDisplayName(String displayName) {
    }

    public Uri getUri() {
        return uri;
    }
}
