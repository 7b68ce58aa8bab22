/*
 * Shows a list of videos in a RecyclerView and lets the user play one or select several to view
 * details or delete them. The fragment arguments choose the list: none gives the activity's full
 * list, a "history" string gives the playback history, and otherwise the videos of one folder are
 * shown. Row touches are fed to a gesture detector. A long press starts a contextual action mode,
 * and while that mode is active, taps toggle selection instead of playing. Deletion removes rows
 * from the adapter at once, and an AsyncTask then passes the video IDs to the storage utility and
 * asks the activity to reload its lists.
 */
package com.uk.uhdfastvideo.hdvideoplayer.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.VideoPlayerActivity;
import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.HistoryUtility;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.MyRecyclerView;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.VideosAndFoldersUtility;
import com.uk.uhdfastvideo.hdvideoplayer.b7hdvideoplayer.VideosListAdapter;
import com.uk.uhdfastvideo.hdvideoplayer.floating.FloatWindowService;
import com.uk.uhdfastvideo.hdvideoplayer.models.TheUtility;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    /**
     * Replaced in onCreateView by the list the arguments select. Play, details and delete all
     * index it by adapter position, so it must stay in step with the adapter's rows.
     */
    private List<Video> videos = new ArrayList<>();
    private Context context;
    private View view;
    private MyRecyclerView rvVideos;
    private VideosListAdapter videosAdapter;
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    /**
     * Read once in onCreateView and used again by onResume and the delete dialog. Null means the
     * home list, and a non-null "history" string means the history list. Otherwise "folder_path"
     * and "folder_name" describe one folder.
     */
    private Bundle fragArgs;

    /**
     * Static, so a delete task started by one instance reads whichever activity attached most
     * recently. Weak, so a finished activity is not held by it.
     */
    private static WeakReference<MainActivity> wrActivity;
    private AdRequest adRequest;
    private AdView mAdView;

    /**
     * Uses mAdView, which is found in onCreateView just before this is called, so it must not run
     * earlier.
     */
    private void showBannerAd(){
        adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_videos, container, false);
        mAdView= view.findViewById(R.id.adView);
        fragArgs = getArguments();
        // If getHistory returns null, the history branch keeps the current list, which is an empty
        // ArrayList on a first creation.
        if (fragArgs == null) {
            videos = MainActivity.videos;
        } else {
            if (fragArgs.getString("history") != null) {
                List<Video> historyVideos = HistoryUtility.getHistory(context);
                if (historyVideos != null) {
                    videos = historyVideos;
                }
            } else {
                VideosAndFoldersUtility videosAndFolders = new VideosAndFoldersUtility(getActivity());
                videos = videosAndFolders.fetchVideosByFolder(fragArgs.getString("folder_path"));
            }
        }

        videosAdapter = new VideosListAdapter(context, videos);
        rvVideos = view.findViewById(R.id.rv_videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(linearLayoutManager);
        // Row changes do not resize the RecyclerView itself, so it can skip measuring itself again
        // when rows are added or removed.
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(videosAdapter);
        // Replaces the manager set above with a new default one, which is also vertical.
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        // Touches are delivered to onInterceptTouchEvent, which uses gestureDetector. Both are set
        // on the main thread before the view is returned, so no touch arrives before the detector
        // exists.
        rvVideos.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());
        showBannerAd();
        return view;
    }

    @Override
    public void onPause() {
        // Finishing the mode calls onDestroyActionMode, which clears the selection, so the list
        // comes back unselected.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws if the host is not a MainActivity. The exception is logged and the
            // earlier reference is kept.
            wrActivity = new WeakReference<MainActivity>((MainActivity) getActivity());
        } catch (Exception e) {
            Mint.logException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Follows the same three-way choice as onCreateView, so the title matches the list being
        // shown.
        if (fragArgs == null)
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.home));
        else
            if (fragArgs.getString("history") != null) {
                ((MainActivity) getActivity()).setActionBarTitle(context.getResources().getString(R.string.history));
            } else
                ((MainActivity) getActivity()).setActionBarTitle(fragArgs.getString("folder_name"));
    }

    /**
     * Sets no arguments, so fragArgs stays null and the fragment shows the home list.
     */
    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public void onClick(View view) {
        // Null when a tap lands outside every row, because findChildViewUnder found nothing.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.video_item) {
                // Can be NO_POSITION (-1) for a row that is being removed. playVideo ignores
                // negative positions, and the adapter gets that value as it is.
                int position = rvVideos.getChildAdapterPosition(view);
                if (actionMode != null) {
                    myToggleSelection(position);
                    actionMode.invalidate();
                    // Deselecting the last selected row ends the mode, which clears it through
                    // onDestroyActionMode.
                    if (videosAdapter.getSelectedItemCount() == 0) {
                        actionMode.finish();
                    }
                    // Returning here means a tap never starts playback while rows are being
                    // selected.
                    return;
                } else {

                    playVideo(position);
                }
            }
        }
    }

    /**
     * Compares class names against each running service the ActivityManager reports and stops at
     * the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    private void playVideo(int position) {
        // Stops the floating window service before the full-screen player starts, so the two do
        // not run at the same time.
        if (isMyServiceRunning(FloatWindowService.class, getActivity().getApplicationContext()))
            getActivity().stopService(new Intent(getActivity(), FloatWindowService.class));
        if (!isAdded()) {
            return;
        }
        if (position >= 0) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // A video whose data path is null is not opened.
            if (videos.get(position).getData() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                // Sends the whole list plus the index, so the player knows where the chosen video
                // sits in the list. The cast needs the list to be Serializable, as ArrayList is.
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
            }
        }
    }

    private void myToggleSelection(int idx) {
        videosAdapter.toggleSelection(idx);
        // Shows the new count in the mode title. For example, three selected rows format
        // selected_count with 3.
        actionMode.setTitle(getString(R.string.selected_count, videosAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event goes to the detector, but returning false leaves scrolling and child
        // handling to the RecyclerView. Taps and long presses are recognised only through the
        // detector.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The first item in menu_cab_videos is shown only when exactly one row is selected. With
        // zero selected, its visibility is left as it was.
        if (videosAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (videosAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Captured once, so the delete dialog's click handler later works from this snapshot of
        // positions.
        final List<Integer> selectedItemPositions = videosAdapter.getSelectedItems();
        int i;
        switch (item.getItemId()) {
            case R.id.menu_play:
                // Uses the first selected position. This item is visible only when exactly one row
                // is selected.
                playVideo(selectedItemPositions.get(0));
                return true;
            case R.id.menu_details:
                if (videosAdapter.getSelectedItemCount() == 1) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Video Details")
                            .setMessage(getSingleVideoDetailMessage(videos.get(selectedItemPositions.get(0))))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();

                } else {
                    // A long sum allows large totals. For example, two 3 GB videos add up to 6 GB,
                    // which is beyond the int range.
                    long totalSizeSelectedVideos = 0;
                    for (i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        totalSizeSelectedVideos += videos.get(selectedItemPositions.get(i)).getSize();
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Video Details")
                            .setMessage("Selected Videos : " + videosAdapter.getSelectedItemCount()
                                    + "\nTotal Size : " + TheUtility.humanReadableByteCount(totalSizeSelectedVideos, false))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                // Leaves the switch, so the details case returns false from the final return.
                break;
            case R.id.menu_delete:
                // Without the write permission, the request dialog is shown and nothing is
                // deleted. The user has to tap delete again once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    // Request the permission.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);

                    // The request is answered asynchronously, so this check sees the state as it
                    // was before the user responds.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.e("MYTAG", "Permission Granted");
                    }
                } else {
                    // Permission has already been granted
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.delete_video))
                            .setMessage(getResources().getString(R.string.this_will_delete_video))
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int i;
                                    List<Long> selectedVideosIdFromSingleOrMultiple = new ArrayList<>();
                                    // Goes from the end of the selection. With positions in
                                    // ascending order, each removal then shifts only rows that
                                    // have already been handled.
                                    for (i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                        try {
                                            int positionOfVideo = selectedItemPositions.get(i);
                                            // The ID is read before removeItem, while the position
                                            // still points at this video.
                                            selectedVideosIdFromSingleOrMultiple.add(videos.get(positionOfVideo).get_ID());
                                            videosAdapter.removeItem(positionOfVideo);
                                            // History is trimmed at the same list position only when
                                            // this fragment is showing history; in the home or folder
                                            // list the index refers to a different list.
                                            if (fragArgs != null && fragArgs.getString("history") != null) {
                                                // The history list is trimmed at the same position
                                                // so it stays in step with the adapter.
                                                HistoryUtility.removeItemAt(context, positionOfVideo);
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            // A stale position is logged and skipped, and the loop
                                            // goes on with the other selected rows.
                                            Mint.logException("VideosFragment", "Delete Dialog Builder On click", e);
                                        }
                                    }
                                    // The adapter already shows the rows as gone, and storage
                                    // deletion with the collected IDs runs off the main thread.
                                    new AsyncDeleteVideos().execute(selectedVideosIdFromSingleOrMultiple);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                // Returns true even when only a permission request was made.
                return true;
            default:
        }
        return false;
    }

    /**
     * Builds one text block with a blank line between fields. Each value is shown as the Video
     * getter returns it.
     */
    private String getSingleVideoDetailMessage(Video video) {
        String title = "Title : " + video.getTitle();
        String name = "\n\nName : " + video.getName();
        String absolutePath = "\n\nPath : " + video.getData();
        String dateAdded = "\n\nCreated Date : " + video.getDateAdded();
        String mimeType = "\n\nVideo Type : " + video.getMime();
        String resolution = "\n\nResolution : " + video.getResolution();
        String duration = "\n\nDuration : " + video.getDuration();
        String size = "\n\nSize : " + video.getSizeReadable();
        return title + name + absolutePath + dateAdded + mimeType + resolution + duration + size;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared so the next long press can start a new mode and taps play videos again.
        actionMode = null;
        videosAdapter.clearSelections();
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap does not fire for the first tap of a double tap. A tap
            // between rows passes null, which onClick ignores.
            VideosFragment.this.onClick(rvVideos.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            // A long press is ignored while a mode is already active or when it lands outside any
            // row.
            if (actionMode == null && view != null) {
                // Must be assigned before myToggleSelection, which sets the title on actionMode.
                actionMode = getActivity().startActionMode(VideosFragment.this);
                myToggleSelection(rvVideos.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }
    }

    /**
     * Receives one list of video IDs, deletes them away from the main thread and then reloads the
     * activity's lists.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        @SafeVarargs
        protected final Void doInBackground(List<Long>... videoIDS) {
            // Returns without deleting when the latest activity is gone or finishing.
            Activity activity = wrActivity.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            VideosAndFoldersUtility videosAndFolders = new VideosAndFoldersUtility(activity);
            // Uses only the first vararg, because execute is called with a single list.
            videosAndFolders.deleteVideos(videoIDS[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The lists are reloaded on the latest attached activity while it is still alive; this
            // fragment's own getActivity() returns null once it is detached, as after a rotation.
            Activity activity = wrActivity.get();
            // Skips the reload when the activity has been collected or is finishing, since it
            // cannot be updated then.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ((MainActivity) activity).loadVideosAndFoldersList(true);
        }
    }
}
