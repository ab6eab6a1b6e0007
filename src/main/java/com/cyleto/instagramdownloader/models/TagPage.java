/*
 * Tracks paging through a tag's media: URL, title, thumbnail, save path, current page, a finished
 * flag and the collected items. A caller fills it through setters and calls reset to start over.
 */
package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

public class TagPage {
	private String url;
	private String title;
	private int page = 0;
	private boolean finished;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	private String thumbnail;
	private String savePath;
	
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
	 * Blanks the title and save path, zeroes the page, clears the items in place and sets finished
	 * to true. The URL and thumbnail are left as they were.
	 */
	public void reset(){
		title = "";
		savePath = "";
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

	public String getTitle(){
		return this.title;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail(){
		return this.thumbnail;
	}
	
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath(){
		return this.savePath;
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
