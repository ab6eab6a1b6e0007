/*
 * Mutable post model that screens fill through setters and read through getters; being
 * Serializable, a post together with its child list can be written out and read back as one object
 * graph. Every String field starts as "", every number at 0 and every flag at false, so an
 * unfilled field reads as empty rather than null. Only hasOwnerInfo computes anything; every other
 * method stores or returns a value as given.
 */
package com.cyleto.instagramdownloader.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post (photo, video or album), a story tray entry or an ad entry, as the app passes it
 * between screens. Strings default to "" and the child list to an empty list.
 */
public class MediaInfo implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java derives one from the class's shape; adding,
	 * removing or retyping a field changes it, and a copy written before the change then fails to
	 * read back with InvalidClassException.
	 */
	private String id = "";
	private String code = "";
	private String typeName = "";
	/**
	 * width and height start at 0 and are stored as given, so any ratio taken from them has to
	 * allow a 0 height.
	 */
	private int width;
	private int height;
	/**
	 * ownerId alone drives hasOwnerInfo; ownerName and userName are separate fields and are not
	 * filled from each other.
	 */
	private String ownerId = "";
	private String ownerName = "";
	private String userName = "";
	private String ownerProfilePicUrl = "";
	private String caption = "";
	private String translatedCaption = "";
	private String thumbnailUrl = "";
	private String url = "";
	/**
	 * url, videoUrl and thumbnailUrl are independent; setting videoUrl sets neither isVideo nor
	 * hasVideo, so callers keep them consistent themselves.
	 */
	private String videoUrl = "";
	private String filePath = "";
	private String date = "";
	private String relativeTime = "";
	private String title = "";
	private String label = "";
	private String linkUrl = "";
	/**
	 * setLiked does not touch likesCount, so toggling a like has to adjust the count separately.
	 */
	private int commentsCount;
	private int likesCount;
	/**
	 * isVideo is an int and hasVideo a separate boolean with a setter only; nothing here keeps the
	 * two in step.
	 */
	private int isVideo;
	private int itemType;
	private boolean liked;
	private boolean hasVideo;
	private boolean loading;
	private String desc = "";
	private String cover = "";
	private String subtitle = "";
	private String author = "";
	private String source = "";
	private String extra = "";
	private int status;
	/**
	 * getItems returns this list itself, so adding children changes the post; setItems has to be
	 * given a Serializable list, as ArrayList is, or writing the post out fails.
	 */
	private List<MediaInfoItem> items = new ArrayList<MediaInfoItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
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

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOwnerProfilePicUrl() {
		return ownerProfilePicUrl;
	}

	public void setOwnerProfilePicUrl(String ownerProfilePicUrl) {
		this.ownerProfilePicUrl = ownerProfilePicUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getTranslatedCaption() {
		return translatedCaption;
	}

	public void setTranslatedCaption(String translatedCaption) {
		this.translatedCaption = translatedCaption;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRelativeTime() {
		return relativeTime;
	}

	public void setRelativeTime(String relativeTime) {
		this.relativeTime = relativeTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public int getIsVideo() {
		return isVideo;
	}

	public void setIsVideo(int isVideo) {
		this.isVideo = isVideo;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<MediaInfoItem> getItems() {
		return items;
	}

	public void setItems(List<MediaInfoItem> items) {
		this.items = items;
	}

	/** True when the post carries its owner, so the owner row is shown above it. */
	public boolean hasOwnerInfo() {
		// Example: ownerId "" has length 0 and gives false, while any non-empty id, even " ",
		// gives true; after setOwnerId(null) this line throws NullPointerException.
		return ownerId.length() > 0;
	}
}
