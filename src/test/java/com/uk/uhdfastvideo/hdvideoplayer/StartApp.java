package com.uk.uhdfastvideo.hdvideoplayer;

import android.support.v7.widget.RecyclerView;

import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (not a test; a bare mvn test leaves it out): the device's part first, a media store
 * with a row per video file under -Dvideos.dir and storage access granted at the prompt, then the
 * launcher's MainActivity; prints the action bar's title and the rows on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Needs -Dvideos.dir: without it getProperty gives null and new File throws
        // NullPointerException.
        Device.fillMediaStore(new File(System.getProperty("videos.dir")));
        Device.grantStoragePermissions();
        MainActivity activity = Device.startApp();
        System.out.println(activity.getActionBar().getTitle());
        RecyclerView list = Device.list(activity);
        // Every row is a child here, since the RecyclerView in stubs builds one per item.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", Device.texts(list.getChildAt(i))));
        }
    }
}
