/*
 * Mutable profile header model: setters fill it and getters read every field back, with strings
 * starting as "", counts at 0 and followed at false. Several fields share names and types with
 * MediaItem (the counts, isVerified, lastPostTime, nicknamePinyin), but userId here is a String
 * where MediaItem's is an int.
 */
package com.cyleto.instagramdownloader.models;

/**
 * The profile shown above a user's or an idol's posts. insId is the photo service id, isVerified is
 * 1 when verified and followed says whether the viewer follows (or saved) the user.
 */
public class MediaDetail {
	private String userId = "";
	/**
	 * insId and userId are two separate ids held as text; neither setter checks its input, and
	 * both start as "".
	 */
	private String insId = "";
	private String avatarUrl = "";
	private String fullName = "";
	private String biography = "";
	private String userName = "";
	/**
	 * Counts are ints, so a source value above Integer.MAX_VALUE (2147483647) has to be capped
	 * before the setter; a fresh object shows 0 posts, 0 followers and 0 following.
	 */
	private int mediaCount;
	private int followerCount;
	private int followingCount;
	/**
	 * Held as an int rather than a boolean, so callers compare its value; a fresh object holds 0.
	 */
	private int isVerified;
	private boolean followed;
	/**
	 * Stored as the text given, with no parsing or format check.
	 */
	private String lastPostTime = "";
	private String nicknamePinyin = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInsId() {
		return insId;
	}

	public void setInsId(String insId) {
		this.insId = insId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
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

	public int getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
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
}
