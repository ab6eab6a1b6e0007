package com.cyleto.instagramdownloader.models;

/**
 * A server address (url) and the host name to send with it (label).
 */
public class LabelUrl {
	private String url = "";
	private String label = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
