/*
 * Mutable row model for one user in a follow list, filled through setters and read through
 * getters; every string starts as "" and every flag as false, so a fresh object reads as an
 * unverified, unfollowed user in no group.
 */
package com.cyleto.instagramdownloader.models;

/**
 * A user in a follow list. followed is whether the viewer follows the user, groupName the follow
 * group's name and loading whether the row shows its spinner.
 */
public class AccountInfo {
	/**
	 * userId is held as a String here, while MediaItem keeps its userId as an int, so ids moved
	 * between the two need converting.
	 */
	private String userId = "";
	private String username = "";
	private String fullName = "";
	private String avatarUrl = "";
	private boolean verified;
	/**
	 * followRequested and followed are separate flags and nothing here keeps them exclusive, so
	 * both can be true at once.
	 */
	private boolean followRequested;
	private boolean followed;
	private String groupName = "";
	/**
	 * Nothing in this class clears loading; whoever sets it true has to set it false again when
	 * its work ends.
	 */
	private boolean loading;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isFollowRequested() {
		return followRequested;
	}

	public void setFollowRequested(boolean followRequested) {
		this.followRequested = followRequested;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
