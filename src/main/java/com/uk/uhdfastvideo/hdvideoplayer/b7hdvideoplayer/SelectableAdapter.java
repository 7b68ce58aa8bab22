/*
 * Base adapter that inflates one row layout per item, lets a subclass fill the row, and tints
 * selected rows with the selected_row color. Selection is a SparseBooleanArray keyed by adapter
 * position that holds only selected positions, so its size is the selected count. Every selection
 * or item change calls notifyDataSetChanged, rebinding all rows so the tint follows.
 */
package com.uk.uhdfastvideo.hdvideoplayer.b7hdvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uk.uhdfastvideo.hdvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows built on the very list that the adapter is given, so that removeItem removes from the
 * caller's list, and the selection that the fragments' action modes keep.
 */
public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.RowHolder> {
    private final Context context;
    private final List<T> items;
    private final int rowLayout;
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    SelectableAdapter(Context context, List<T> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    /**
     * Subclasses set the texts of one inflated row from its item; it runs on every rebind, so it
     * must overwrite every view it touches.
     */
    protected abstract void bindRow(View row, T item);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.itemView.setBackgroundColor(selectedItems.get(position)
                ? context.getResources().getColor(R.color.selected_row) : Color.TRANSPARENT);
        bindRow(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position)) {
            // Deleting the key rather than storing false keeps getSelectedItemCount equal to the
            // number of selected rows.
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseBooleanArray keeps its keys sorted, so toggling 3 then 1 still yields [1, 3].
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /** Removes the item and its selection; callers remove from the highest position down. */
    public void removeItem(int position) {
        items.remove(position);
        selectedItems.delete(position);
        notifyDataSetChanged();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
