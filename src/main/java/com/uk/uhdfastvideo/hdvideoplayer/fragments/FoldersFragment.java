/*
 * Shows a list of video folders, opens a folder's videos on tap, and on long press enters an
 * action mode where rows are selected for delete or details. Touches reach a gesture detector
 * through onInterceptTouchEvent; single taps go to onClick and long presses start the action mode.
 * Whether actionMode is null decides if a tap navigates or toggles selection, and the selection
 * itself lives in the adapter. Deletion removes rows from the adapter at once, passes the paths to
 * VideosAndFoldersUtility on a background thread, then calls
 * MainActivity.loadVideosAndFoldersList. An AdMob banner loads first; when it succeeds a Facebook
 * banner is started, and if that fails the AdMob view is shown again.
 */
package com.uk.uhdfastvideo.hdvideoplayer.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;
import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.MyRecyclerView;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.VideosAndFoldersUtility;
import com.uk.uhdfastvideo.hdvideoplayer.b7hdvideoplayer.FoldersListAdapter;
import com.uk.uhdfastvideo.hdvideoplayer.models.Folder;
import com.uk.uhdfastvideo.hdvideoplayer.models.TheUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own touch listener, click handler and action mode callback, so these paths
 * share the fields below.
 */
public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, android.view.ActionMode.Callback {
    private Context context;
    private FoldersListAdapter foldersAdapter;
    private ActionMode actionMode;
    /**
     * Replaced in onCreateView by MainActivity.folders, the reference handed to the adapter;
     * adapter positions from the RecyclerView index this list directly.
     */
    private List<Folder> folders = new ArrayList<>();
    private View view;
    private com.facebook.ads.AdView fbad;
    private MyRecyclerView rvFolders;
    /**
     * Static weak reference set in onAttach and read by the gesture listener and
     * AsyncDeleteFolders, so the background task holds no strong reference to the activity.
     */
    private static WeakReference<MainActivity> wrActivity;
    private GestureDetectorCompat gestureDetector;
    private AdView adView, mAdView;
    private AdRequest adRequest;
    private LinearLayout adContainer;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_folders, container, false);
        // The list is shared with MainActivity rather than built here.
        folders = MainActivity.folders;
        adContainer = view.findViewById(R.id.banner_container);
        mAdView = view.findViewById(R.id.adView);
        foldersAdapter = new FoldersListAdapter(context, folders);
        rvFolders = view.findViewById(R.id.rv_folders);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolders.setLayoutManager(llm);
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change.
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(foldersAdapter);
        rvFolders.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());
        // Must run after mAdView and adContainer are looked up above, since showBannerAd uses
        // both.
        showBannerAd();
        return view;
    }

    /**
     * Called on every successful AdMob load, so any earlier Facebook view is destroyed and the
     * container emptied first; otherwise repeated loads would stack banners in the container.
     */
    private void startFbBanner() {
        if (fbad != null) {
            fbad.destroy();
            fbad = null;
        }
        adContainer.removeAllViews();
        AudienceNetworkAds.initialize(getActivity());
        fbad = new com.facebook.ads.AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(fbad);
        fbad.loadAd();
        fbad.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.d("BannerAds", error.getErrorMessage());
                // On failure the Facebook slot is hidden and the AdMob view becomes the fallback.
                adContainer.setVisibility(View.GONE);
                if (fbad != null) {
                    fbad.destroy();
                }
                mAdView.setVisibility(View.VISIBLE);
                // isShown is false unless the view and all its ancestors are visible and attached,
                // so the reload happens only while the AdMob banner is not on screen.
                if (!mAdView.isShown()) {
                    mAdView.loadAd(adRequest);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback

                if (mAdView.getVisibility() == View.VISIBLE) {
                    mAdView.setVisibility(View.GONE);
                }
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    @Override
    public void onPause() {
        // Finishing the action mode here triggers onDestroyActionMode, which clears selections
        // before the fragment pauses.
        if (actionMode != null) {
            actionMode.finish();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a fresh request, hides both banners and reloads AdMob; visibility is
        // then set only by the ad callbacks. The listener set here replaces the one from
        // showBannerAd.
        adRequest = new AdRequest.Builder().build();
        mAdView = view.findViewById(R.id.adView);
        adContainer = view.findViewById(R.id.banner_container);
        mAdView.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                adContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                startFbBanner();

            }
        });
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
    }
    /**
     * Loads the AdMob banner; on success it hides the AdMob view and shows the Facebook container
     * so the Facebook banner takes the slot, on failure both are hidden.
     */
    private void showBannerAd() {
        adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                startFbBanner();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not a MainActivity the cast throws, the exception is logged through Mint,
        // and the static reference keeps whatever it held before.
        try {
            wrActivity = new WeakReference<MainActivity>((MainActivity) getActivity());
        } catch (Exception e) {
            Mint.logException(e);
        }
    }

    /**
     * Creates the fragment without arguments.
     */
    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    /**
     * Receives the row view found under a tap; a null view, as when the tap falls between rows, is
     * ignored. In action mode the tap toggles that row and ends the mode once nothing is left
     * selected; otherwise it opens VideosFragment for the folder.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view.getId() == R.id.folder_item) {
                int selectedItemPosition = rvFolders.getChildAdapterPosition(view);
                if (actionMode != null) {
                    myToggleSelection(selectedItemPosition);
                    if (foldersAdapter.getSelectedItemCount() == 0) {
                        actionMode.finish();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("folder_path", folders.get(selectedItemPosition).getPath());
                    bundle.putString("folder_name", folders.get(selectedItemPosition).getName());
                    VideosFragment videosFragment = new VideosFragment();
                    videosFragment.setArguments(bundle);
                    // Added to the back stack, so Back returns to this folder list.
                    getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, videosFragment, "open_folder").addToBackStack(VideosFragment.class.getSimpleName()).commit();
                }
            }
        }
    }

    /**
     * Requires an active action mode; after toggling, the title shows the new count, e.g. three
     * selected rows give the selected_count string formatted with 3.
     */
    private void myToggleSelection(int idx) {
        foldersAdapter.toggleSelection(idx);
        actionMode.setTitle(getString(R.string.selected_count, foldersAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector sees every event, while returning false leaves scrolling and normal touch
        // handling to the RecyclerView.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode actMode, Menu menu) {
        MenuInflater inflater = actMode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_folders, menu);
        // Returning true lets the action mode start with the folder menu.
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Positions are captured once here and used later by the dialog button listeners.
        final List<Integer> selectedItemPositions = foldersAdapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View deleteDialogView = inflater.inflate(R.layout.dialog_box_delete, null);
                TextView message = deleteDialogView.findViewById(R.id.message);
                TextView title = deleteDialogView.findViewById(R.id.title_text);
                title.setText(getResources().getString(R.string.delete_folder));
                message.setText(getResources().getString(R.string.this_will_delete_folder));
                Button btn_ok = deleteDialogView.findViewById(R.id.btn_ok);
                Button btn_cancel = deleteDialogView.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomDialog);
                deleteDialog.setContentView(deleteDialogView);
                deleteDialog.show();
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> foldersPath = new ArrayList<>();
                        int selectedItemPosition;
                        // Walking from the end, with positions in ascending order, a removal never
                        // moves an entry still to be read: for selected 1 and 4, position 4 goes
                        // first, whereas removing 1 first would shift the old 4 to 3.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            selectedItemPosition = selectedItemPositions.get(i);
                            foldersPath.add(folders.get(selectedItemPosition).getPath());
                            foldersAdapter.removeItem(selectedItemPosition);
                        }
                        // Paths are collected before any file work, then deleted off the main
                        // thread; finishing the mode clears the adapter selection.
                        new AsyncDeleteFolders().execute(foldersPath);
                        deleteDialog.dismiss();
                        mode.finish();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });
                // True marks the delete click as handled; the details branch falls through to
                // return false.
                return true;

            case R.id.menu_details:
                // Exactly one selection shows name, path, video count and size of that folder; the
                // loop below then runs once.
                if (foldersAdapter.getSelectedItemCount() == 1) {
                    LayoutInflater detailsInflater = LayoutInflater.from(getActivity());
                    View detailsDialogView = detailsInflater.inflate(R.layout.dialog_box_details_folder, null);
                    TextView folder_name = detailsDialogView.findViewById(R.id.folder_name);
                    TextView folder_path = detailsDialogView.findViewById(R.id.folder_path);
                    TextView total_videos = detailsDialogView.findViewById(R.id.total_videos);
                    TextView folder_size = detailsDialogView.findViewById(R.id.size);
                    Button btn_details_ok = detailsDialogView.findViewById(R.id.btn_ok);
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int selectedItemPosition = selectedItemPositions.get(i);
                        folder_name.setText(folders.get(selectedItemPosition).getName());
                        folder_path.setText(folders.get(selectedItemPosition).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device locale.
                        total_videos.setText(String.format(Locale.US, "%d", folders.get(selectedItemPosition).getTotalVideos()));
                        folder_size.setText(TheUtility.humanReadableByteCount(folders.get(selectedItemPosition).getTotalSize(), false));
                    }
                    final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                    detailsDialog.setContentView(detailsDialogView);
                    detailsDialog.show();
                    btn_details_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailsDialog.dismiss();
                        }
                    });

                } else {
                    LayoutInflater detailsInflater = LayoutInflater.from(getActivity());
                    View detailsDialogView = detailsInflater.inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView folder_size = detailsDialogView.findViewById(R.id.video_size);
                    Button btn_details_ok = detailsDialogView.findViewById(R.id.btn_ok);
                    TextView total_selected = detailsDialogView.findViewById(R.id.total_selected);
                    total_selected.setText(foldersAdapter.getSelectedItemCount() + "");
                    // Sizes are summed in a long, e.g. folders of 200 and 300 bytes give 500
                    // before formatting.
                    long total_size = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int selectedItemPosition = selectedItemPositions.get(i);
                        total_size = total_size + folders.get(selectedItemPosition).getTotalSize();
                    }
                    folder_size.setText(TheUtility.humanReadableByteCount(total_size, false));
                    final Dialog detailsDialog = new Dialog(getActivity(), R.style.CustomDialog);
                    detailsDialog.setContentView(detailsDialogView);
                    detailsDialog.show();
                    btn_details_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailsDialog.dismiss();
                        }
                    });
                }
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field makes later taps navigate again instead of toggling selection.
        actionMode = null;
        foldersAdapter.clearSelections();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False means the menu needs no update when the mode is prepared.
        return false;
    }

    /**
     * Converts raw touches into single taps and long presses on rows.
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap is dispatched only while the activity is alive and not finishing.
            Activity activity = wrActivity.get();
            if (activity != null && !activity.isFinishing()) {
                onClick(rvFolders.findChildViewUnder(e.getX(), e.getY()));
            }
            return super.onSingleTapConfirmed(e);
        }

        public void onLongPress(MotionEvent e) {
            // Null when the press is not over a row.
            View view = rvFolders.findChildViewUnder(e.getX(), e.getY());
            // A long press starts the action mode only if none is active; the pressed row becomes
            // the first selection.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(FoldersFragment.this);
                myToggleSelection(rvFolders.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }
    }


    /**
     * Deletes folder paths on a background thread, then triggers a list reload on the main thread.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            // The activity is read from the weak reference; if it is gone or finishing, nothing is
            // deleted.
            Activity activity = wrActivity.get();
            if (activity != null && !activity.isFinishing()) {
                VideosAndFoldersUtility utility = new VideosAndFoldersUtility(activity);
                // Only the first list argument is used, the one passed by execute in the delete
                // handler.
                utility.deleteFolders(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after deletion and, only while the activity is still alive,
            // calls loadVideosAndFoldersList(true) on it.
            Activity activity = wrActivity.get();
            if (activity != null && !activity.isFinishing()) {
                ((MainActivity) activity).loadVideosAndFoldersList(true);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }


}
