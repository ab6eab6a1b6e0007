/*
 * Pairs a display name with an integer width and height. The values are stored as given, with no
 * checks on range or sign.
 */
package com.cyleto.instagramdownloader.models;

public class NamedSize {
	private int width;
	private int height;
	private String name;
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName(){
		return this.name;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth(){
		return this.width;
	}
	
}
