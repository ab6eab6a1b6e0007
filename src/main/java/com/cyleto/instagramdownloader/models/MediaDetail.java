package com.cyleto.instagramdownloader.models;

/**
 * The profile shown above a user's or an idol's posts. Its slots hold: thumbnail the user id,
 * format the photo service id, title the avatar URL, url the full name, caption the biography,
 * quality the user name, startTime the post count, endTime the follower count, frameRate the
 * following count, fileSize 1 when verified, hidden whether the viewer follows (or saved) the user,
 * extension the last post time and author the name's pinyin.
 */
public class MediaDetail {
	private String thumbnail = "";
	private String format = "";
	private String title = "";
	private String url = "";
	private String caption = "";
	private String quality = "";
	private int startTime;
	private int endTime;
	private int frameRate;
	private int fileSize;
	private boolean hidden;
	private String extension = "";
	private String author = "";

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
