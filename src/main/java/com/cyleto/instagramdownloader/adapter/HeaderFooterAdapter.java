/*
 * Base RecyclerView adapter that lays out an optional header row, a list of item rows and an
 * optional footer row, and routes creation and binding for each row kind to abstract methods. The
 * header shows whenever a header object is set, and the footer whenever a footer object is set and
 * has not been hidden with hideFooter. Rows run in that order: header at 0, then the items, then
 * the footer last, and getItem shifts positions by one when a header is present. Item rows get
 * view type -1.
 */
package com.cyleto.instagramdownloader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    private H header;
    private F footer;
    /**
     * Starts as an empty list so counting works before setItems is called.
     */
    private List<T> items = Collections.emptyList();
    /**
     * Negative view types keep header and footer apart from item rows, which getItemViewType gives
     * -1.
     */
    public static final int TYPE_HEADER = -2;
    public static final int TYPE_FOOTER = -3;
    /**
     * The footer starts visible, but it is counted only once a footer object is also set.
     */
    private boolean footerVisible = true;

    protected abstract void bindFooterViewHolder(VH holder, int position);

    protected abstract void bindHeaderViewHolder(VH holder, int position);

    protected abstract VH createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createFooterViewHolder(ViewGroup parent, int viewType);


    public H getHeader() {
        return this.header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public F getFooter() {
        return this.footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public List<T> getItems() {
        return this.items;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == TYPE_FOOTER;
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == TYPE_HEADER;
    }

    /**
     * Stores the given list itself as the backing list; setItems does not notify the RecyclerView
     * by itself, so a refresh is still needed.
     */
    public void setItems(List<T> items) {
        onItemsChanged(items);
        this.items = items;
    }

    private void onItemsChanged(List<T> items) {
    }

    public boolean isHeaderPosition(int i) {
        return hasHeader() && i == 0;
    }

    /**
     * The footer is always the last counted row, so this check depends on getItemCount including
     * the header and the footer.
     */
    public boolean isFooterPosition(int i) {
        int lastPosition = getItemCount() - 1;
        return hasFooter() && i == lastPosition;
    }

    public void showFooter() {
        this.footerVisible = true;
        notifyDataSetChanged();
    }

    /**
     * Hiding keeps the footer object; only visibility changes, and the full refresh drops the row
     * from the count.
     */
    public void hideFooter() {
        this.footerVisible = false;
        notifyDataSetChanged();
    }

    /**
     * Counts one row per item plus one each for a set header and a visible footer; for example 10
     * items with both gives 12, with the header at 0, items at 1 to 10 and the footer at 11.
     */
    public int getItemCount() {
        int itemCount = this.items.size();
        if (hasHeader()) {
            ++itemCount;
        }
        if (hasFooter()) {
            ++itemCount;
        }
        return itemCount;
    }

    /**
     * The header is checked first, so with no items and both rows present, position 0 is the
     * header and position 1 the footer.
     */
    public int getItemViewType(int position) {
        int viewType = -1;
        if (isHeaderPosition(position)) {
            viewType = TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            viewType = TYPE_FOOTER;
        }
        return viewType;
    }

    protected boolean hasFooter() {
        return getFooter() != null && footerVisible;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            bindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            bindFooterViewHolder(holder, position);
        } else {
            bindItemViewHolder(holder, position);
        }
    }

    protected abstract void bindItemViewHolder(VH vh, int position);

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (isHeaderType(viewType)) ? createHeaderViewHolder(parent, viewType)
                : ((isFooterType(viewType)) ? createFooterViewHolder(parent, viewType)
                : createItemViewHolder(parent, viewType));
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    private boolean hasItems() {
        return (this.items.size() > 0);
    }

    /**
     * Turns an adapter position into a list index by dropping one for the header; with a header
     * and 10 items, position 1 returns item 0 and position 10 returns item 9. The shift is skipped
     * when the list is empty.
     */
    public T getItem(int position) {
        if ((hasHeader()) && (hasItems())) {
            --position;
        }
        return this.items.get(position);
    }
}
