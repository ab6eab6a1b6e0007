/*
 * Builds the parent's picture first, then wraps it in a FrameLayout with a centered play button,
 * and makes that frame the page's view. The button gets a click handler only when scrollEnabled is
 * true. The handler copies the MediaInfoItem into a one-item MediaInfo and starts
 * PlayVideoActivity with it.
 */
package com.cyleto.instagramdownloader.view.playvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.PlayVideoActivity;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.view.PhotoItemView;

/**
 * One video page of ImagePagerController: the video's picture under a play button. Where the pager
 * scrolls by itself (the detail screens), the button plays the video in PlayVideoActivity; in list
 * rows (scrolling off) the tap is left to the row.
 */
public class PlayVideoView extends PhotoItemView {

	private boolean scrollEnabled;

	public PlayVideoView(Activity activity, MediaInfoItem media, boolean scrollEnabled) {
		super(activity, media);
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	protected void createView(final Activity activity) {
		// This call must come first, because it fills view with the picture that the frame then
		// takes as its full-size child.
		super.createView(activity);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		ImageView playButton = new ImageView(activity);
		playButton.setId(R.id.imgPlay);
		playButton.setImageResource(R.mipmap.ic_play);
		frame.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		if (scrollEnabled) {
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaInfo info = new MediaInfo();
					info.setId(media.getId());
					info.setCode(media.getShortcode());
					// PlayVideoActivity is given a MediaInfo, so the item is copied into one
					// flagged as video (1) whose items list holds only this item.
					info.setIsVideo(1);
					info.setUrl(media.getDisplayUrl());
					info.setThumbnailUrl(media.getThumbnailUrl());
					info.setVideoUrl(media.getVideoUrl());
					info.setWidth(media.getWidth());
					info.setHeight(media.getHeight());
					info.getItems().add(media);
					Intent intent = new Intent(activity, PlayVideoActivity.class);
					intent.putExtra("mediaInfo", info);
					intent.putExtra("isLocalFile", media.getVideoUrl().startsWith("/"));
					activity.startActivity(intent);
				}
			});
		}
		view = frame;
	}
}
