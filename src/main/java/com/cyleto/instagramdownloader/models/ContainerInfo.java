/*
 * Holder for a page of comment entries plus its paging fields, filled by setters; only the
 * entries, id, kind and enabled flag have getters.
 */
package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments with its paging data.
 */
public class ContainerInfo {
	/**
	 * getEntries hands out this list itself, so a caller that adds to it changes the page;
	 * setEntries swaps in the caller's own list.
	 */
	private List<ProfileData> entries = new ArrayList<ProfileData>();
	private int count;
	private int limit;
	/**
	 * A Boolean object that starts as null, so unlike enabled it can be unset as well as true or
	 * false.
	 */
	private Boolean selected;
	private String id = "";
	private String kind = "";
	private String name = "";
	private boolean enabled;

	public List<ProfileData> getEntries() {
		return entries;
	}

	public void setEntries(List<ProfileData> entries) {
		this.entries = entries;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
