package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state like MediaListState, holding the csrf token, referer and end cursor the next
 * request sends.
 */
public class RecommendPage {
	private String csrfToken;
	private String endCursor;
	private int page = 0;
	private boolean hasNextPage;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	private String referer;
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setCsrfToken(String csrfToken) {
		this.csrfToken = csrfToken;
	}
	
	public void setItems(List<MediaInfo> items) {
		this.items = items;
	}
	
	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage  = hasNextPage;
	}
	
	/**
	 * Clears the current item list in place and sets hasNextPage. referer is not
	 * touched, so it outlives a reset.
	 */
	public void reset(){
		csrfToken = "";
		endCursor = "";
		page = 0;
		items.clear();
		hasNextPage = true;
	}

	public String getCsrfToken(){
		return csrfToken;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}
	
	public String getReferer() {
		return referer;
	}
	
	public void setEndCursor(String endCursor) {
		this.endCursor = endCursor ;
	}

	public String getEndCursor(){
		return this.endCursor;
	}
	
	public int getPage() {
		return page;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<MediaInfo> getItems() {
		return items;
	}
}
