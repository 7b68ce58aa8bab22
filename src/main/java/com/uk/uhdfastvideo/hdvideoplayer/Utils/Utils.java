package com.uk.uhdfastvideo.hdvideoplayer.Utils;

import com.jarvanmo.exoplayerview.ui.ExoVideoView;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.util.ArrayList;

/** What the player and the floating player service share. */
public class Utils {
    /** The list that the floating player plays from, set before the service starts. */
    public static ArrayList<Video> videosListPopup = new ArrayList<>();
    /**
     * Like the other fields here, it is static, so it lasts as long as the process rather than any
     * one activity.
     */
    public static ArrayList<Video> videosList = new ArrayList<>();
    /** The floating player's position in videosListPopup, or -1 for a video given by its uri. */
    public static int currentPos;
    /** The floating player's view while one exists. */
    public static ExoVideoView exoVideoViewPop;
}
