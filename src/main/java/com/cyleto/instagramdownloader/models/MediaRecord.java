package com.cyleto.instagramdownloader.models;

/**
 * One queued download: the post, its status text (title), its list position and id.
 */
public class MediaRecord {
	private String id = "";
	private MediaInfo media;
	private String title = "";
	private int position;
	// A record stays selected while it is queued; deleting it deselects it (see DownloadAdapter).
	private boolean selected = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MediaInfo getMedia() {
		return media;
	}

	public void setMedia(MediaInfo media) {
		this.media = media;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
