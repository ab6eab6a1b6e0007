package com.cyleto.instagramdownloader.models;

/**
 * One media entry as shown in a list: url, thumbnail, width and height, caption, ids and a count.
 * Flags mark whether it is a video and whether it is currently selected. Unset strings stay null.
 */
public class UserItem {

	private int height;
	private String thumbnail;
	private int width;
	private String url;
	private String caption;
	private String mediaId;
	private String shortcode;
	private int count;
	private boolean selected;
	private boolean video;
	
	public String getMediaId() {
		return mediaId;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getUrl(){
		return this.url;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getHeight() {
		return height;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isVideo() {
		return this.video;
	}

	public boolean isSelected() {
		return this.selected;
	}
}
