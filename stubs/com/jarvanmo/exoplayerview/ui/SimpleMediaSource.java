// Stand-in for ExoPlayerView's SimpleMediaSource: the address of one video and its display name.
package com.jarvanmo.exoplayerview.ui;

import android.net.Uri;

public class SimpleMediaSource {
    private final Uri uri;
    private String displayName;

    public SimpleMediaSource(String url) {
        uri = Uri.parse(url);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Uri getUri() {
        return uri;
    }
}
