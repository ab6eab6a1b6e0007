/*
 * Holds one media entry's details: its media and thumbnail URLs, caption, integer media type,
 * pixel width and height, the owner's user name and profile picture URL, and a creation time.
 * Fields start as null or zero and change only through setters, with no checks on the values
 * given.
 */
package com.cyleto.instagramdownloader.models;

public class MediaMetadata {
	private String url;
	private String thumbnailUrl;
	private String caption;
	/**
	 * Kept as a plain int. Nothing in this class maps it to named kinds.
	 */
	private int mediaType;
	private int width;
	private int height;
	private String username;
	private String profilePicUrl;
	/**
	 * Stored as the text it was given. It is never parsed or format-checked here.
	 */
	private String createdAt;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUsername() {
		return username;
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
