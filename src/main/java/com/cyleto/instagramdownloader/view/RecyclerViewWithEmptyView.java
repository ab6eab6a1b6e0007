/*
 * A RecyclerView that swaps visibility with a separate empty view, showing the empty view and
 * hiding itself while the adapter has no items. One data observer, registered on each adapter
 * passed to setAdapter, handles the swap. The empty view must be set for any swap to happen.
 */
package com.cyleto.instagramdownloader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewWithEmptyView extends RecyclerView {
	private View emptyView;

	// Shows the empty view instead of the list while the adapter has no items
	private AdapterDataObserver adapterObserver = new AdapterDataObserver() {

		// Only whole-set changes trigger a check. Range notifications such as item inserts reach
		// the observer's default no-op methods instead.
		@Override
		public void onChanged() {
			Adapter<?> adapter = RecyclerViewWithEmptyView.this.getAdapter();
			if (adapter != null && emptyView != null) {
				if (adapter.getItemCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					RecyclerViewWithEmptyView.this.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					RecyclerViewWithEmptyView.this.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public RecyclerViewWithEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecyclerViewWithEmptyView(Context context) {
		super(context);
	}

	public RecyclerViewWithEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Registers the observer on the new adapter and runs the check at once, so visibility matches
	 * the initial item count. If setEmptyView has not been called yet, this first check does
	 * nothing.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);

		if (adapter != null)
			adapter.registerAdapterDataObserver(adapterObserver);
		adapterObserver.onChanged();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}
}
