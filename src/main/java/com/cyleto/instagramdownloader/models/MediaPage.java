package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state of a cursor-paged post list: the posts so far, the cursors the next request
 * sends, the page reached and whether more pages exist. Strings default to "".
 */
public class MediaPage {
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	private String cursor = "";
	private String endCursor = "";
	private String source = "";
	private String query = "";
	private String tag = "";
	private int page;
	private boolean hasMore;

	public List<MediaInfo> getItems() {
		return items;
	}

	public void setItems(List<MediaInfo> items) {
		this.items = items;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public String getEndCursor() {
		return endCursor;
	}

	public void setEndCursor(String endCursor) {
		this.endCursor = endCursor;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/** Starts the list again from its first page; the list object is emptied in place. */
	public void resetPaging() {
		items.clear();
		page = 0;
		tag = "";
		hasMore = false;
	}

	/** As resetPaging, and also forgets the cursors and the query. */
	public void reset() {
		resetPaging();
		cursor = "";
		endCursor = "";
		source = "";
		query = "";
	}
}
