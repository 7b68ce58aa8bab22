/*
 * Shows each folder's name and its video count, formatted through the videos_count string
 * resource. Inflating, item removal and the selection highlight come from SelectableAdapter, which
 * calls bindRow for each position.
 */
package com.uk.uhdfastvideo.hdvideoplayer.b7hdvideoplayer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.models.Folder;

import java.util.List;

/** A row per folder: its name and number of videos. */
public class FoldersListAdapter extends SelectableAdapter<Folder> {

    public FoldersListAdapter(Context context, List<Folder> folders) {
        super(context, folders, R.layout.item_folder);
    }

    @Override
    protected void bindRow(View row, Folder folder) {
        ((TextView) row.findViewById(R.id.folder_name)).setText(folder.getName());
        ((TextView) row.findViewById(R.id.total_videos)).setText(
                row.getResources().getString(R.string.videos_count, folder.getTotalVideos()));
    }
}
