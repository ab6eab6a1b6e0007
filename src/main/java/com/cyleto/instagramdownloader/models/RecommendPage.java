package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The same paging state as MediaListState, plus a thumbnail url.
 */
public class RecommendPage {
	private String url;
	private String title;
	private int page = 0;
	private boolean finished;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	private String thumbnailUrl;
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setItems(List<MediaInfo> items) {
		this.items = items;
	}
	
	public void setFinished(boolean finished) {
		this.finished  = finished;
	}
	
	/**
	 * Clears the current item list in place and marks the state finished. thumbnailUrl is not
	 * touched, so it outlives a reset.
	 */
	public void reset(){
		url = "";
		title = "";
		page = 0;
		items.clear();
		finished = true;
	}

	public String getUrl(){
		return url;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public void setTitle(String title) {
		this.title = title ;
	}

	public String getTitle(){
		return this.title;
	}
	
	public int getPage() {
		return page;
	}

	public boolean isFinished() {
		return finished;
	}
	
	public List<MediaInfo> getItems() {
		return items;
	}
}
