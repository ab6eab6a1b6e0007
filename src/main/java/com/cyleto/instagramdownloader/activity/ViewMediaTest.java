/*
 * Opens a single-item image pager for the media entry at "theFirstPosition" in the application's
 * shared list. initView copies that MediaInfo's display URL, size, video flag and URL, short code
 * and owner id into a new MediaInfoItem, then binds a one-item list to an ImagePagerController at
 * index 0.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.view.ImagePagerController;

import java.util.ArrayList;
import java.util.List;

public class ViewMediaTest  extends BackActivityBase{
	private ImagePagerController flipperView;

	
	private int firstPosition = 0;

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public void initView() {
		super.initView();
	
		Intent intent = getIntent();
		firstPosition = intent.getIntExtra("theFirstPosition", 0);
		List<MediaInfo> mediaList = ((MainApplication) getApplication()).getMediaList();
		MediaInfoItem mediaInfoItem = new MediaInfoItem();
		// The thumbnail URL is set to an empty string, and the display URL comes from the entry's
		// main URL.
		mediaInfoItem.setThumbnailUrl("");
		mediaInfoItem.setDisplayUrl(mediaList.get(firstPosition).getUrl());
		mediaInfoItem.setWidth(mediaList.get(firstPosition).getWidth());
		mediaInfoItem.setHeight(mediaList.get(firstPosition).getHeight());
		mediaInfoItem.setIsVideo(mediaList.get(firstPosition).getIsVideo());
		mediaInfoItem.setVideoUrl(mediaList.get(firstPosition).getVideoUrl());
		mediaInfoItem.setShortcode(mediaList.get(firstPosition).getCode());
		mediaInfoItem.setOwnerId(mediaList.get(firstPosition).getOwnerId());
		
		List<MediaInfoItem> items = new ArrayList<MediaInfoItem>();
		items.add(mediaInfoItem);
		// The layout must be set before findViewById below, or the pager view lookup would return
		// null.
		setContentView(R.layout.activity_view_media_test);

		flipperView = new ImagePagerController(this,
				findViewById(R.id.viewFipper));
		flipperView.bindMedia(items, 0);

	}

}
