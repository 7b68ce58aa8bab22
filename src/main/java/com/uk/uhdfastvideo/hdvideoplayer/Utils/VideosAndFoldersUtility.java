package com.uk.uhdfastvideo.hdvideoplayer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.uk.uhdfastvideo.hdvideoplayer.models.Folder;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Reads and deletes videos through the media store's MediaStore.Video.Media table. */
public class VideosAndFoldersUtility {
    private final Context context;

    public VideosAndFoldersUtility(Context context) {
        this.context = context;
    }

    public List<Video> getAllVideos() {
        // With no selection, every video row on external storage, in the default sort order.
        return query(null, null);
    }

    /** The folders that hold the given videos, one per parent directory, ordered by path. */
    public List<Folder> getFolders(List<Video> videos) {
        // Keyed by parent path, so there is one Folder per path and the TreeMap keeps them sorted.
        // For example, .../Movies/Alpha.mp4 and .../Movies/Beta.mp4 give a single folder "Movies"
        // with 2 videos.
        Map<String, Folder> folders = new TreeMap<>();
        for (Video video : videos) {
            String path = new File(video.getData()).getParent();
            Folder folder = folders.get(path);
            if (folder == null) {
                folder = new Folder(path);
                folders.put(path, folder);
            }
            folder.addVideo(video);
        }
        return new ArrayList<>(folders.values());
    }

    /** The videos directly in the folder; those of its subfolders are left out. */
    public List<Video> fetchVideosByFolder(String folderPath) {
        List<Video> videos = new ArrayList<>();
        // LIKE also matches files in subfolders, such as .../Movies/Old/Delta.mp4 for .../Movies.
        // An _ or % in the path acts as a wildcard, so the exact parent check below keeps only
        // this folder's videos.
        for (Video video : query(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{folderPath + "/%"})) {
            if (folderPath.equals(new File(video.getData()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** Deletes the file and the media store row of each video. */
    public void deleteVideos(List<Long> videoIds) {
        for (Long videoId : videoIds) {
            // Each id is queried first because the file path is needed for deletion; an id with no
            // row deletes nothing.
            for (Video video : query(MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(videoId)})) {
                delete(video);
            }
        }
    }

    /** Deletes the file and the media store row of every video in each folder. */
    public void deleteFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            // Only the videos directly in the folder; those in its subfolders stay.
            for (Video video : fetchVideosByFolder(folderPath)) {
                delete(video);
            }
        }
    }

    private void delete(Video video) {
        // The row is deleted whether or not the file deletion succeeds.
        new File(video.getData()).delete();
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(video.get_ID())});
    }

    private List<Video> query(String selection, String[] selectionArgs) {
        List<Video> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, selection, selectionArgs, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        // A null cursor counts as no videos.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                videos.add(new Video(cursor));
            }
        } finally {
            // Closed in finally, even when a Video constructor throws on a missing column.
            cursor.close();
        }
        return videos;
    }
}
