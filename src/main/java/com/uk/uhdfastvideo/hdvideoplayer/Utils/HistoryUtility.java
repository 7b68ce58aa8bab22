/*
 * Keeps the play history as one serialized list of Video objects in the app's files directory.
 * Every change reads the whole list, edits it and writes it all back. Adding a video first drops
 * any entry with the same path, and the newest entry sits at index 0. A missing or unreadable file
 * counts as no history.
 */
package com.uk.uhdfastvideo.hdvideoplayer.Utils;

import android.content.Context;

import com.splunk.mint.Mint;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The videos played, newest first, kept in a file of the app's private storage. */
public class HistoryUtility {
    private static final String HISTORY_FILE = "history";

    /** The stored history, or null when nothing was ever stored. */
    @SuppressWarnings("unchecked")
    public static List<Video> getHistory(Context context) {
        File file = new File(context.getFilesDir(), HISTORY_FILE);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Read failures are logged through Mint and turn into null, the same as a missing
            // file, so callers start a new list.
            return (List<Video>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Mint.logException(e);
            return null;
        }
    }

    /** Puts the video first; an earlier entry of the same file is dropped. */
    public static void addToHistory(Context context, Video video) {
        List<Video> history = getHistory(context);
        if (history == null) {
            history = new ArrayList<>();
        }
        Iterator<Video> entries = history.iterator();
        while (entries.hasNext()) {
            // Entries match by file path, so replaying a video moves it to the front: history [B,
            // A] becomes [A, B] when A plays.
            if (entries.next().getData().equals(video.getData())) {
                entries.remove();
            }
        }
        history.add(0, video);
        saveHistory(context, history);
    }

    public static void removeItemAt(Context context, int position) {
        List<Video> history = getHistory(context);
        if (history != null) {
            history.remove(position);
            saveHistory(context, history);
        }
    }

    private static void saveHistory(Context context, List<Video> history) {
        File file = new File(context.getFilesDir(), HISTORY_FILE);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Wrapping in an ArrayList writes a serializable list of known type whatever list was
            // passed in; the FileOutputStream replaces the old file content.
            out.writeObject(new ArrayList<>(history));
        } catch (IOException e) {
            Mint.logException(e);
        }
    }
}
