package com.cyleto.instagramdownloader.models;

/**
 * A user in a follow list. Its slots hold: website the user id, username the user name, biography
 * the full name, fullName the avatar URL, followed whether verified, verified whether a follow was
 * requested, privateAccount whether the viewer follows, email the follow group's name, hidden
 * whether the row shows its spinner.
 */
public class AccountInfo {
	private String website = "";
	private String username = "";
	private String biography = "";
	private String fullName = "";
	private boolean followed;
	private boolean verified;
	private boolean privateAccount;
	private String email = "";
	private boolean hidden;

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isPrivateAccount() {
		return privateAccount;
	}

	public void setPrivateAccount(boolean privateAccount) {
		this.privateAccount = privateAccount;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
