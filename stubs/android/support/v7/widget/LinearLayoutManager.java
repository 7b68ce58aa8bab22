// Stand-in for the support library's LinearLayoutManager: RecyclerView's stand-in lays its rows
// out vertically itself, so this holds nothing.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
    }
}
