package com.uk.uhdfastvideo.hdvideoplayer.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The list view of the video and folder layouts. */
public class MyRecyclerView extends RecyclerView {

    /**
     * This is the constructor that layout inflation calls for the view's XML tag.
     */
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
