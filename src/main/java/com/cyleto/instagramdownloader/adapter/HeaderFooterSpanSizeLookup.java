/*
 * Makes the header and footer rows of a HeaderFooterAdapter span the full width of a
 * GridLayoutManager, while each item row takes one cell.
 */
package com.cyleto.instagramdownloader.adapter;

import android.support.v7.widget.GridLayoutManager;

public class HeaderFooterSpanSizeLookup
        extends GridLayoutManager.SpanSizeLookup {

    protected final HeaderFooterAdapter adapter;
    protected final GridLayoutManager gridLayoutManager;

    public HeaderFooterSpanSizeLookup(HeaderFooterAdapter adapter, GridLayoutManager gridLayoutManager) {
        this.adapter = adapter;
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * With a span count of 3, the header and footer each return 3 and item rows return 1.
     */
    public int getSpanSize(int position) {
        boolean isFullSpan = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
        return isFullSpan ? gridLayoutManager.getSpanCount() : 1;
    }
}
