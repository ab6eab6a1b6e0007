/*
 * createView builds a center-cropped ImageView and hands it to ImageLoader along with the item's
 * display URL. It then stores the ImageView in the inherited view field, where a subclass can wrap
 * it after calling super.
 */
package com.cyleto.instagramdownloader.view;

import android.app.Activity;
import android.widget.ImageView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.models.MediaInfoItem;

/**
 * One photo page of ImagePagerController: the item's picture filling the page.
 */
public class PhotoItemView extends LazyView {

	/**
	 * This field is protected so that PlayVideoView's click handler can read the item.
	 */
	protected MediaInfoItem media;

	public PhotoItemView(Activity activity, MediaInfoItem media) {
		super(activity);
		this.media = media;
	}

	@Override
	protected void createView(Activity activity) {
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.display(activity, media.getDisplayUrl(), image, R.mipmap.ic_loadingimg_large, R.mipmap.ic_broken);
		view = image;
	}
}
