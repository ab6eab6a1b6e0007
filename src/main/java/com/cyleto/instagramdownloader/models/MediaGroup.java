package com.cyleto.instagramdownloader.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved idol users of the tab (tabIndex) the request was made for.
 */
public class MediaGroup {
	public int tabIndex;
	public List<MediaItem> items = new ArrayList<MediaItem>();
}
