/*
 * Plain holder for one comment as returned after posting it: setters fill it, getters read back
 * the time, text, user name and avatar, and every field starts as "".
 */
package com.cyleto.instagramdownloader.models;

/**
 * The server's answer to a posted comment.
 */
public class CaptionInfo {
	private String createdTime = "";
	private String text = "";
	private String userName = "";
	private String avatarUrl = "";
	/**
	 * userId, fullName and commentId have setters only, so values stored in them cannot be read
	 * back through this class.
	 */
	private String userId = "";
	private String fullName = "";
	private String commentId = "";

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
