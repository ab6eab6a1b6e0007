package com.cyleto.instagramdownloader.models;

/**
 * A follow group: its row id, its name and its sort order.
 */
public class DownloadState {
	/** Group id meaning "all follows", never a row id. */
	public static final int NO_VALUE = -1;
	/** Group id meaning "in no group": also the "remove from its group" marker. */
	public static final int INVALID_VALUE = -2;

	private long id;
	private String name = "";
	private int order;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
