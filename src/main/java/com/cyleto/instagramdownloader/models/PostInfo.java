/*
 * Mutable holder whose getters cover only likeCount, username, caption and children; the fields
 * from shortcode through music can be set but cannot be read back through this class. Strings
 * start as "", flags as false and children as an empty list.
 */
package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP data: likeCount the VIP type bits, username the VIP description, caption the
 * VIP line, children the VIP codes; the other slots hold the own VPN's settings.
 */
public class PostInfo {
	/**
	 * An int stored exactly as given, with no range check; a fresh object holds 0.
	 */
	private int likeCount;
	private String username = "";
	private String caption = "";
	/**
	 * getChildren returns this list itself, so adding a ChildMedia changes the holder; setChildren
	 * replaces it with the caller's list, and after setChildren(null) getChildren returns null.
	 */
	private List<ChildMedia> children = new ArrayList<ChildMedia>();
	private String shortcode = "";
	private String location = "";
	private String hashtag = "";
	private String thumbnailUrl = "";
	/**
	 * video is a flag separate from videoUrl; setting one never sets the other.
	 */
	private boolean video;
	private String videoUrl = "";
	private String timestamp = "";
	private String displayUrl = "";
	private boolean privateAccount;
	private String audioUrl = "";
	private String music = "";

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<ChildMedia> getChildren() {
		return children;
	}

	public void setChildren(List<ChildMedia> children) {
		this.children = children;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}

	public void setPrivateAccount(boolean privateAccount) {
		this.privateAccount = privateAccount;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setMusic(String music) {
		this.music = music;
	}
}
