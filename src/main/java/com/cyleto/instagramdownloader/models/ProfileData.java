/*
 * Mutable holder for one comment entry of the kind listed in ContainerInfo.entries; strings start
 * as "", and commentId and userId have setters only.
 */
package com.cyleto.instagramdownloader.models;

/**
 * One comment; createdAt is its time in seconds.
 */
public class ProfileData {
	private String text = "";
	private String commentId = "";
	private String userName = "";
	private String avatarUrl = "";
	private String userId = "";
	/**
	 * createdAt is kept as text, so a caller needing a number has to parse it, and parsing the
	 * default "" throws NumberFormatException.
	 */
	private String createdAt = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
