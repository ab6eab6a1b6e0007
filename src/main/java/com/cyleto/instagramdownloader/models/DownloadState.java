package com.cyleto.instagramdownloader.models;

/**
 * A follow group: its row id, its name (path) and its sort order (status).
 */
public class DownloadState {
	/** Group id meaning "all follows", never a row id. */
	public static final int NO_VALUE = -1;
	/** Group id meaning "in no group": also the "remove from its group" marker. */
	public static final int INVALID_VALUE = -2;

	private long id;
	private String path = "";
	private int status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
