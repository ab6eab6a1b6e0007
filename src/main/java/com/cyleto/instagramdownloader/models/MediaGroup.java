package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved idol users of one tab: count is the tab index the request was made for.
 */
public class MediaGroup {
	public int count;
	public List<MediaItem> items = new ArrayList<MediaItem>();
}
