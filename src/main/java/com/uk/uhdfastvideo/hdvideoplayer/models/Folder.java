package com.uk.uhdfastvideo.hdvideoplayer.models;

import java.io.File;

/** A folder that holds videos: its name is the last segment of its path. */
public class Folder {
    private final String name;
    private final String path;
    private int totalVideos;
    private long totalSize;

    public Folder(String path) {
        this.path = path;
        // File.getName gives the last path segment: ".../Movies" gives "Movies".
        this.name = new File(path).getName();
    }

    /** Counts one more video of this folder, and its size. */
    public void addVideo(Video video) {
        totalVideos++;
        // The sum of the sizes, in bytes.
        totalSize += video.getSize();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
