/*
 * Turns scroll events into a load-more signal: onScrolled records the direction of the latest
 * step, and onScrollStateChanged checks it when scrolling settles.
 */
package com.cyleto.instagramdownloader.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a list scrolled down comes to rest with its last row in view.
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Overwritten on every onScrolled call from the sign of dy, so it reflects only the latest
     * step; an upward or zero step clears it.
     */
    private boolean scrolledDown;

    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Example: with 20 rows and last visible position 19, 19 >= 19 holds and onLoadMore runs;
        // a layout manager that is not a LinearLayoutManager never triggers it.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown && lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrolledDown = dy > 0;
    }
}
