/*
 * Holds counts and descriptive text for one media entry: title, description, view, like, comment
 * and play counts, a rating, a URL and a list index. Counts are ints and the rating is a double.
 * All values start at null or zero and are stored through setters without checks.
 */
package com.cyleto.instagramdownloader.models;

public class MediaStats {
	private String title;
	private String description;
	private int viewCount;
	private int likeCount;
	private int commentCount;
	private int playCount;
	/**
	 * A double, unlike the integer counts above it.
	 */
	private double rating;
	private String url;
	private int index;
	
	public void setRating(double rating) {
		this.rating = rating;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getCommentCount() {
		return commentCount;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getViewCount() {
		return viewCount;
	}
	
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public String getUrl() {
		return this.url;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public double getRating(){
		return rating;
	}
}
