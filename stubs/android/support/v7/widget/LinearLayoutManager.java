// Stand-in for the support library's LinearLayoutManager: RecyclerView's stand-in lays its rows
// out vertically itself, so this only keeps the orientation that it is given.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;
    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
