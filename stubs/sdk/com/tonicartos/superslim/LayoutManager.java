package com.tonicartos.superslim;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for SuperSLiM's LayoutManager (com.tonicartos.superslim, not served by a registry): a
 * vertical list of sections. A header (a row whose layout sets slm_isHeader) spans the whole width
 * on a row of its own; the items after it fill rows of GridSLM.LayoutParams' column count (one
 * column for LinearSLM). Headers are not sticky here.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    /**
     * Per position: {height with margins, 1 for a header, columns}, kept until the data changes.
     */
    private final SparseArray<int[]> sizes = new SparseArray<>();
    private int scrollOffset = 0;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        sizes.clear();
        scrollOffset = 0;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        sizes.clear();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        sizes.clear();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        sizes.clear();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        sizes.clear();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        sizes.clear();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        fillWithinContent(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int before = scrollOffset;
        scrollOffset = Math.max(0, scrollOffset + dy);
        fillWithinContent(recycler, state);
        return scrollOffset - before;
    }

    /**
     * Scrolls back when the content would end above the bottom edge.
     */
    private void fillWithinContent(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int contentBottom = fill(recycler, state);
        int limit = getHeight() - getPaddingBottom();
        if (contentBottom < limit && scrollOffset > 0) {
            scrollOffset = Math.max(0, scrollOffset - (limit - contentBottom));
            fill(recycler, state);
        }
    }

    /**
     * Lays out, from the first position, the rows that show. Returns the bottom of the content, or
     * Integer.MAX_VALUE when it lies below the view.
     */
    private int fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int viewTop = getPaddingTop();
        int viewBottom = getHeight() - getPaddingBottom();
        int y = viewTop - scrollOffset;
        int column = 0;
        int rowHeight = 0;
        int count = state.getItemCount();
        for (int position = 0; position < count; position++) {
            if (column == 0 && y >= viewBottom) {
                recycleScrap(recycler);
                return Integer.MAX_VALUE;
            }
            int[] size = sizes.get(position);
            View view = null;
            if (size == null) {
                view = recycler.getViewForPosition(position);
                size = measure(view, width);
                sizes.put(position, size);
            }
            boolean header = size[1] == 1;
            if (header && column > 0) {
                y += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            int x = left + (header ? 0 : column * (width / size[2]));
            if (y < viewBottom && y + size[0] > viewTop) {
                if (view == null) {
                    view = recycler.getViewForPosition(position);
                    measure(view, width);
                }
                addView(view);
                layoutDecoratedWithMargins(view, x, y, x + getDecoratedMeasuredWidth(view), y + size[0]);
            } else if (view != null) {
                recycler.recycleView(view);
            }
            if (header) {
                y += size[0];
            } else {
                rowHeight = Math.max(rowHeight, size[0]);
                column++;
                if (column == size[2]) {
                    y += rowHeight;
                    column = 0;
                    rowHeight = 0;
                }
            }
        }
        recycleScrap(recycler);
        return y + rowHeight;
    }

    private int[] measure(View view, int width) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int columns = 1;
        if (!lp.isHeader && lp instanceof GridSLM.LayoutParams && lp.slm == GridSLM.ID) {
            columns = Math.max(1, ((GridSLM.LayoutParams) lp).numColumns);
        }
        measureChildWithMargins(view, width - width / columns, 0);
        int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
        return new int[]{height, lp.isHeader ? 1 : 0, columns};
    }

    private void recycleScrap(RecyclerView.Recycler recycler) {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    /**
     * A row's section settings. isHeader comes from the layout attribute slm_isHeader.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_STICKY = 0x10;

        public boolean isHeader;
        public int headerDisplay = HEADER_INLINE | HEADER_STICKY;
        /**
         * headerStartMarginIsAuto and headerEndMarginIsAuto are copied between params but never
         * read by fill. So, unlike SuperSLiM, no header is placed in a margin beside its section.
         */
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        /**
         * Layout uses slm only to tell a GridSLM section from any other, and every id but
         * GridSLM.ID gets one column. SuperSLiM instead picks the section's layout manager by this
         * id.
         */
        int slm = LinearSLM.ID;
        int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Only slm_isHeader is read from the layout. SuperSLiM also takes a header's display
            // mode, its margins and its section manager from layout attributes.
            int attr = c.getResources().getIdentifier("slm_isHeader", "attr", c.getPackageName());
            if (attr != 0) {
                TypedArray a = c.obtainStyledAttributes(attrs, new int[]{attr});
                isHeader = a.getBoolean(0, false);
                a.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) other;
                isHeader = lp.isHeader;
                headerDisplay = lp.headerDisplay;
                headerStartMarginIsAuto = lp.headerStartMarginIsAuto;
                headerEndMarginIsAuto = lp.headerEndMarginIsAuto;
                slm = lp.slm;
                firstPosition = lp.firstPosition;
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public void setSlm(int id) {
            slm = id;
        }

        /**
         * fill never reads firstPosition. Here a section is just the run of items after a header
         * in adapter order, whereas SuperSLiM groups items into sections by their first position.
         */
        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}
