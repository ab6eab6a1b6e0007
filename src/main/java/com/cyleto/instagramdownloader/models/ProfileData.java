package com.cyleto.instagramdownloader.models;

/**
 * One comment: website the author, username the text, bio the time in seconds, email the avatar
 * URL.
 */
public class ProfileData {
	private String username = "";
	private String profilePicUrl = "";
	private String website = "";
	private String email = "";
	private String phone = "";
	private String bio = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setProfilePicUrl(String profilePicUrl) {
		this.profilePicUrl = profilePicUrl;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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
