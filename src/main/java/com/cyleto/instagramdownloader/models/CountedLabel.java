/*
 * Holds a text label with an integer count; the label starts as an empty string and the count at
 * zero.
 */
package com.cyleto.instagramdownloader.models;

public class CountedLabel {
	private String label = "";
	private int count = 0;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
}
