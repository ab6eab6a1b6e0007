package com.cyleto.instagramdownloader.models;

/**
 * One comment: userName the author, text the text, bio the time in seconds, avatarUrl the avatar
 * URL.
 */
public class ProfileData {
	private String text = "";
	private String profilePicUrl = "";
	private String userName = "";
	private String avatarUrl = "";
	private String phone = "";
	private String bio = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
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

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}
}
