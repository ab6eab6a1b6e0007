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

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCategory(String category) {
		this.category = category;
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
