package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state of a follow list: the users so far, their count, the cursors and whether more
 * pages exist. Strings default to "".
 */
public class FeedInfo {
	private List<AccountInfo> items = new ArrayList<AccountInfo>();
	private int count;
	private String cursor = "";
	private String lastId = "";
	private String trackingToken = "";
	private boolean hasNext;

	public List<AccountInfo> getItems() {
		return items;
	}

	public void setItems(List<AccountInfo> items) {
		this.items = items;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public String getTrackingToken() {
		return trackingToken;
	}

	public void setTrackingToken(String trackingToken) {
		this.trackingToken = trackingToken;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	/** Starts the list again; the list object is emptied in place. */
	public void reset() {
		items.clear();
		count = 0;
		cursor = "";
		lastId = "";
		trackingToken = "";
		hasNext = false;
	}
}
