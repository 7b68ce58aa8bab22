/*
 * Robolectric tests of the lists the app shows: the folders on start, one folder's videos, and
 * Home and History from the menu, along with the storage access prompt and the ad banners. The
 * fixture they expect holds Gamma in Clips, Alpha and Beta in Movies, and Delta in Old. Each test
 * drives the app through Device with taps, menu clicks and back presses, runs queued work with
 * Device.idle, then compares the action bar title and the row texts.
 */
package com.uk.uhdfastvideo.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class ListsTest extends AppTest {

    @Test
    public void startShowsEachFolderWithItsCountUnderTheAppName() {
        MainActivity activity = Device.startApp();
        assertEquals("HD Video Player", activity.getActionBar().getTitle());
        // Each folder row gives two texts, name then count, so three folders give six texts: Clips
        // 1, Movies 2, Old 1.
        assertEquals(Arrays.asList("Clips", "1 videos", "Movies", "2 videos", "Old", "1 videos"),
                Device.texts(Device.list(activity)));
    }

    @Test
    public void startWithoutStorageAccessAsksForItAndLoadsOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // folders is static, so it can still hold folders from an earlier start in the same JVM;
        // clearing it makes the empty-list check depend on this start alone.
        MainActivity.folders.clear();
        MainActivity activity = Device.startApp();
        assertEquals(Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(Collections.emptyList(), Device.texts(Device.list(activity)));

        // Robolectric only records the permission request, so the test grants access and then
        // delivers the result itself with the recorded request code.
        Device.grantStoragePermissions();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.idle();
        assertEquals(Arrays.asList("Clips", "1 videos", "Movies", "2 videos", "Old", "1 videos"),
                Device.texts(Device.list(activity)));
    }

    @Test
    public void openingAFolderListsItsOwnVideosAndBackReturns() {
        MainActivity activity = Device.startApp();
        Device.tap(Device.list(activity), 1);
        assertEquals("Movies", activity.getActionBar().getTitle());
        // Row 1 is Movies; each video row gives title, duration and size.
        assertEquals(Arrays.asList("Alpha", "0:00", "2.0 KiB", "Beta", "0:00", "2.9 KiB"),
                Device.texts(Device.list(activity)));

        Device.pressBack(activity);
        assertEquals("HD Video Player", activity.getActionBar().getTitle());
        assertEquals(6, Device.texts(Device.list(activity)).size());
    }

    @Test
    public void homeListsAllVideos() {
        MainActivity activity = Device.startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        Device.idle();
        assertEquals("Home", activity.getActionBar().getTitle());
        // Home mixes the videos of every folder in title order, not folder order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), Device.rows(activity));
    }

    @Test
    public void historyListsPlayedVideosNewestFirstOnceEachAcrossRestarts() {
        MainActivity activity = Device.startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_history);
        Device.idle();
        assertEquals("History", activity.getActionBar().getTitle());
        assertEquals(Collections.emptyList(), Device.rows(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_home);
        Device.idle();
        // Plays Home rows 0, 3, 0 (Alpha, Gamma, Alpha); Alpha was played last, so History shows
        // it once, ahead of Gamma, even after a restart.
        playRows(activity, 0, 3, 0);
        activity.finish();

        MainActivity restarted = Device.startApp();
        shadowOf(restarted).clickMenuItem(R.id.menu_history);
        Device.idle();
        assertEquals(Arrays.asList("Alpha", "Gamma"), Device.rows(restarted));
    }

    @Test
    public void bannersFailOfflineAndTheListStaysUsable() {
        MainActivity activity = Device.startApp();
        View folders = activity.findViewById(R.id.rv_folders).getRootView();
        // Offline, both banner views end up gone, and the tap below checks that the rows still
        // respond.
        assertEquals(View.GONE, folders.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, folders.findViewById(R.id.banner_container).getVisibility());
        Device.tap(Device.list(activity), 0);
        assertEquals("Clips", activity.getActionBar().getTitle());
    }
}
