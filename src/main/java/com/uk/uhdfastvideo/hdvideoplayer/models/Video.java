/*
 * Holds one media-store video row as immutable values and formats them for display: the date added
 * as a day, the duration as a clock reading and the size in 1024-based units.
 */
package com.uk.uhdfastvideo.hdvideoplayer.models;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video of the media store, read from a cursor row. Serializable, so that lists of videos
 * travel in a Bundle and in the stored history.
 */
public class Video implements Serializable {
    /**
     * Stored history is deserialized against this value, so changing it makes old history
     * unreadable, which getHistory reports as null.
     */
    private static final long serialVersionUID = 1L;

    private final long _ID;
    private final String data;
    private final String title;
    private final String name;
    private final long dateAdded;
    private final String mime;
    private final String resolution;
    private final long duration;
    private final long size;

    /**
     * The cursor must be positioned on a row and include each column read here;
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing one.
     */
    public Video(Cursor cursor) {
        _ID = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
        duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
    }

    public long get_ID() {
        return _ID;
    }

    public String getData() {
        return data;
    }

    public String getVideoPath() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    /** The day the video was added (the media store keeps seconds). */
    public String getDateAdded() {
        // Seconds times 1000 gives the milliseconds Date expects: 86400 is 02 Jan 1970 in UTC,
        // formatted in the device's time zone.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(dateAdded * 1000));
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    /** The length as h:mm:ss, or m:ss under an hour (the media store keeps milliseconds). */
    public String getDuration() {
        long seconds = duration / 1000;
        // 3725000 ms is 3725 s, at least 3600, so it reads 1:02:05; 125000 ms reads 2:05.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        // This uses 1024-based units: 2000 bytes is 1.95 KiB, shown as 2.0 KiB, and anything below
        // 1024 stays in plain bytes.
        return TheUtility.humanReadableByteCount(size, false);
    }
}
