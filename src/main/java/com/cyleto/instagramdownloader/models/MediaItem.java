/*
 * Mutable model for one idol user with a getter and a setter for every field; strings start as "",
 * numbers at 0 and saved at false. MediaGroup holds a list of these in items, next to the tabIndex
 * the list belongs to.
 */
package com.cyleto.instagramdownloader.models;

/**
 * One idol user. typeName is its category, isVerified is 1 when verified and saved says whether
 * the user is saved.
 */
public class MediaItem {
	/**
	 * userId is an int here, while AccountInfo and MediaDetail keep user ids as String;
	 * Integer.parseInt throws NumberFormatException on "", on non-digits and on ids above
	 * 2147483647.
	 */
	private int userId;
	private String userName = "";
	private String fullName = "";
	private String avatarUrl = "";
	private String typeName = "";
	private int followerCount;
	private int followingCount;
	private int mediaCount;
	/**
	 * An int like MediaDetail's isVerified, so it copies across unchanged; a fresh item holds 0.
	 */
	private int isVerified;
	private String language = "";
	private String lastPostTime = "";
	private String nicknamePinyin = "";
	/**
	 * saved is only stored here; setting it adds the user to no list and removes it from none.
	 */
	private boolean saved;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public int getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLastPostTime() {
		return lastPostTime;
	}

	public void setLastPostTime(String lastPostTime) {
		this.lastPostTime = lastPostTime;
	}

	public String getNicknamePinyin() {
		return nicknamePinyin;
	}

	public void setNicknamePinyin(String nicknamePinyin) {
		this.nicknamePinyin = nicknamePinyin;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
}
