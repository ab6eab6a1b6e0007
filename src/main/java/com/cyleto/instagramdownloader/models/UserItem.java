package com.cyleto.instagramdownloader.models;

/**
 * One user as shown in a user list: user name, full name, avatar URL and follower count, and
 * whether the account is private and whether it is verified. Unset strings stay null.
 */
public class UserItem {

	private int followerCount;
	private String avatarUrl;
	private int width;
	private String fullName;
	private String caption;
	private String userName;
	private String shortcode;
	private int count;
	private boolean privateAccount;
	private boolean verified;
	
	public String getUserName() {
		return userName;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public void setPrivateAccount(boolean privateAccount) {
		this.privateAccount = privateAccount;
	}

	public String getFullName(){
		return this.fullName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getFollowerCount() {
		return followerCount;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean isVerified() {
		return this.verified;
	}

	public boolean isPrivateAccount() {
		return this.privateAccount;
	}
}
