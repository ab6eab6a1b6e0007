package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state that also holds a MediaDetail. The MediaDetail is created up front, so getInfo is
 * non-null unless setInfo is given null.
 */
public class MediaBundle {
	
	private String url;
	private String title;
	private int page = 0;
	private boolean finished;
	private List<MediaInfo> items = new ArrayList<MediaInfo>();
	private String thumbnail;
	
	private MediaDetail info = new MediaDetail();
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setInfo(MediaDetail info) {
		this.info = info;
	}
	
	public void setItems(List<MediaInfo> items) {
		this.items = items;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setFinished(boolean finished) {
		this.finished  = finished;
	}
	
	/**
	 * Title is kept. Url and thumbnail are emptied, items are cleared in place and the state is
	 * marked finished. Only the userId of the current info object is blanked.
	 */
	public void reset(){
		url = "";
		thumbnail = "";
		page = 0;
		items.clear();
		finished = true;
		info.setUserId("");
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

	public String getThumbnail(){
		return this.thumbnail;
	}
	
	public int getPage() {
		return page;
	}

	public MediaDetail getInfo() {
		return info;
	}
	
	public List<MediaInfo> getItems() {
		return items;
	}
}
