// Stand-in for the support library's RecyclerView: a vertical list that builds one row per item
// of its adapter (rows are not recycled), scrolls when dragged, hit-tests its rows and shows every
// touch to its item touch listeners first.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private Adapter adapter;
    private float lastTouchY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The rows are always laid out vertically, so the manager changes nothing. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bindRows();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    /** The row's adapter position, or -1 when the view is not one of this list's rows. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    /** The row under a point given in this view's own coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        float contentY = y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && contentY >= child.getTop() && contentY < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void bindRows() {
        removeAllViews();
        // Creates and binds a holder for every item at once, here and on each
        // notifyDataSetChanged; the library instead creates and binds rows during layout, only for
        // those in view.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
        // Every rebind jumps back to the top, whereas the library keeps the scroll position
        // through its layout manager when the data changes.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int rowTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, rowTop, right - left, rowTop + child.getMeasuredHeight());
            rowTop += child.getMeasuredHeight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (OnItemTouchListener listener : itemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                listener.onTouchEvent(this, event);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int contentHeight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getBottom();
            int maxScroll = Math.max(0, contentHeight - getHeight());
            int scroll = getScrollY() + (int) (lastTouchY - event.getY());
            scrollTo(0, Math.max(0, Math.min(maxScroll, scroll)));
        }
        lastTouchY = event.getY();
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.bindRows();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
