/*
 * Holds one download's URL, file name and integer size, each set through a setter, with the URL
 * and size read back through getters.
 */
package com.cyleto.instagramdownloader.models;

public class DownloadFile {
	private String url;
	private String fileName;
	private int size;
	
	public String getUrl() {
		return url;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getSize() {
		return this.size;
	}

	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
}
