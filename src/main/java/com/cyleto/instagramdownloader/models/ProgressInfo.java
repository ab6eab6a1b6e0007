package com.cyleto.instagramdownloader.models;

/**
 * A text for the list row at position (a translated caption).
 */
public class ProgressInfo {
	private int position;
	private String label = "";

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
