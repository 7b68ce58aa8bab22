/*
 * Base class for Robolectric app tests. Before each test it writes four zero-filled video files
 * into a fresh temporary folder, registers a media store with one row per file and grants storage
 * access. AsyncTask work is made to run inline on the calling thread. Helpers give a file under
 * the folder, count the media-store rows, and play listed rows by tapping them and starting the
 * player from the intent sent.
 */
package com.uk.uhdfastvideo.hdvideoplayer;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device whose storage holds Movies (Alpha, Beta, and Old/Delta) and Clips (Gamma), known to
 * the media store, with storage access granted; background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUpDevice() throws IOException {
        // Sizes are in bytes: Beta, at 3000, is the largest file and Delta, at 500, the smallest.
        write("Movies/Alpha.mp4", 2000);
        write("Movies/Beta.mp4", 3000);
        write("Movies/Old/Delta.mp4", 500);
        write("Clips/Gamma.mp4", 1000);
        Device.fillMediaStore(storage.getRoot());
        Device.grantStoragePermissions();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void write(String path, int size) throws IOException {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    protected File file(String path) {
        return new File(storage.getRoot(), path);
    }

    protected static int mediaStoreRows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The count covers every video row, so after a delete it tells how many rows remain.
            return cursor.getCount();
        }
    }

    /** The user taps each row in turn, and the player opens with the intent that the app sent. */
    protected static void playRows(MainActivity activity, int... rows) {
        for (int row : rows) {
            Device.tap(Device.list(activity), row);
            // Setting up the player runs its onCreate, which plays the video and records it in the
            // history.
            Robolectric.buildActivity(VideoPlayerActivity.class, nextStartedActivity()).setup();
        }
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
