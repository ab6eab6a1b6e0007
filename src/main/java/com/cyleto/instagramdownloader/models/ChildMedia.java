package com.cyleto.instagramdownloader.models;

/**
 * One VIP code of the VIP data: url the code, thumbnail its info, caption its expiry, type its
 * status.
 */
public class ChildMedia {
	private String url = "";
	private String thumbnail = "";
	private String caption = "";
	private int type;
	private String mimeType = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
