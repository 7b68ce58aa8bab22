/*
 * Loads every media-store video and the folders holding them into two static lists, then shows a
 * folder list. The menu swaps in the all-videos, folders or history screen, each kept on the back
 * stack so back returns to the previous one. Loading needs read access to storage. With access
 * already granted, the lists fill during onCreate, before the first fragment is built. Otherwise
 * they fill in the permission callback, which then rebuilds the fragment already on screen.
 */
package com.uk.uhdfastvideo.hdvideoplayer.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.VideosAndFoldersUtility;
import com.uk.uhdfastvideo.hdvideoplayer.fragments.FoldersFragment;
import com.uk.uhdfastvideo.hdvideoplayer.fragments.VideosFragment;
import com.uk.uhdfastvideo.hdvideoplayer.models.Folder;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    private static final int READ_STORAGE_REQUEST = 2;

    /** All videos and all folders of the media store; the fragments show these very lists. */
    public static List<Video> videos = new ArrayList<>();
    public static List<Folder> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadVideosAndFoldersList(false);
        } else {
            // The lists load once the user grants the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST);
        }
        // On a recreated activity the fragment manager restores the fragment it had, so adding one
        // here would put a second one in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragmentContainer, FoldersFragment.newInstance()).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_STORAGE_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The fragment on screen was built while the lists were still empty, so it has to be
            // rebuilt.
            loadVideosAndFoldersList(true);
        }
    }

    /**
     * Refills the shared lists from the media store; when refreshFragment is true the fragment on
     * screen is rebuilt, so that it shows them.
     */
    public void loadVideosAndFoldersList(boolean refreshFragment) {
        VideosAndFoldersUtility videosAndFolders = new VideosAndFoldersUtility(this);
        // The lists are cleared and refilled in place rather than replaced, so any reference taken
        // from these fields keeps seeing the current content.
        videos.clear();
        videos.addAll(videosAndFolders.getAllVideos());
        folders.clear();
        // Folders are derived from the videos just read, so this must follow the video load.
        folders.addAll(videosAndFolders.getFolders(videos));
        if (refreshFragment) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragmentContainer);
            // Detaching and attaching destroys and recreates the fragment's view, which reads the
            // lists again.
            getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.menu_home:
                fragment = VideosFragment.newInstance();
                break;
            case R.id.menu_folders:
                fragment = FoldersFragment.newInstance();
                break;
            case R.id.menu_history:
                Bundle bundle = new Bundle();
                // Only this key's presence sets the history screen apart from the menu_home one,
                // which gets no arguments.
                bundle.putString("history", "history");
                fragment = VideosFragment.newInstance();
                fragment.setArguments(bundle);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null).commit();
        return true;
    }
}
