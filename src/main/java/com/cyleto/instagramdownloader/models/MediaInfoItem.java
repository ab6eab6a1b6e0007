/*
 * Serializable model for one media entry inside a MediaInfo's items list, filled by setters, with
 * strings starting as "" and numbers at 0. It has to stay Serializable because MediaInfo carries a
 * list of these when it is written out, and only some fields have getters.
 */
package com.cyleto.instagramdownloader.models;

import java.io.Serializable;

/**
 * One photo or video of a post (a post with several has one per child).
 */
public class MediaInfoItem implements Serializable {
	/**
	 * As in MediaInfo, no serialVersionUID is declared, so changing the field set changes the
	 * derived id and copies written earlier no longer read back.
	 */
	private String id = "";
	private String typeName = "";
	private String shortcode = "";
	private String displayUrl = "";
	private String thumbnailUrl = "";
	private String videoUrl = "";
	private int width;
	private int height;
	private int isVideo;
	private String caption = "";
	private String date = "";
	private String relativeTime = "";
	private String preview = "";
	/**
	 * parentId links back to the owning post by id text, not by object reference, so writing a
	 * child out never pulls in the parent object.
	 */
	private String parentId = "";
	private String title = "";
	private String ownerId = "";
	/**
	 * sort is only stored; nothing here orders a list by it, and every item holds 0 until it is
	 * set.
	 */
	private int sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public String getDisplayUrl() {
		return displayUrl;
	}

	public void setDisplayUrl(String displayUrl) {
		this.displayUrl = displayUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getIsVideo() {
		return isVideo;
	}

	public void setIsVideo(int isVideo) {
		this.isVideo = isVideo;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setRelativeTime(String relativeTime) {
		this.relativeTime = relativeTime;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
