/*
 * Holds one text value, which starts as the empty string rather than null.
 */
package com.cyleto.instagramdownloader.models;

/**
 * A single text answer.
 */
public class TextHolder {
	private String text = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
