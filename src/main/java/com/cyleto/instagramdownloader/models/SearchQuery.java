/*
 * Holds a search keyword, the current page and the results gathered so far. The keyword starts as
 * an empty string rather than null.
 */
package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {
	private String keyword = "";
	private int page = 0;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public void setItems(List<MediaInfo> items) {
		this.items = items;
	}
	
	/**
	 * Puts the keyword back to its empty starting value and the page to zero. The item list is
	 * cleared in place.
	 */
	public void reset(){
		keyword = "";
		page = 0;
		items.clear();
	}

	public String getKeyword(){
		return keyword;
	}
	
	public int getPage() {
		return page;
	}

	public List<MediaInfo> getItems() {
		return items;
	}
}
