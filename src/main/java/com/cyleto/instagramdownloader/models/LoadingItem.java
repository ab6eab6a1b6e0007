package com.cyleto.instagramdownloader.models;

import android.view.View;

/**
 * A story being loaded for the story tray row at position.
 */
public class LoadingItem {
	private int position;
	private View loadingView;
	private MediaInfo media;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public MediaInfo getMedia() {
		return media;
	}

	public void setMedia(MediaInfo media) {
		this.media = media;
	}
}
