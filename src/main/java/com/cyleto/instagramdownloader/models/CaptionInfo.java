package com.cyleto.instagramdownloader.models;

/**
 * The server's answer to a posted comment.
 */
public class CaptionInfo {
	private String title = "";
	private String description = "";
	private String category = "";
	private String tags = "";
	private String author = "";
	private String source = "";
	private String copyright = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
}
