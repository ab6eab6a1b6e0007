/*
 * Tracks paging through a media list: a source URL, a title, the current page number, a finished
 * flag and the items gathered so far. A caller fills it through setters and calls reset to start
 * over.
 */
package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

public class MediaListState {
	private String url;
	private String title;
	private int page = 0;
	private boolean finished;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	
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
	 * Sets url and title to empty strings and finished to true. The item list is cleared in place,
	 * so a list handed in through setItems is also emptied for anyone else holding it.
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

	public void setTitle(String title) {
		this.title = title ;
	}

	public boolean isFinished(){
		return finished ;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public int getPage() {
		return page;
	}
	
	public List<MediaInfo> getItems() {
		return items;
	}
}
