/*
 * Shows locally stored media as square thumbnails, three per screen width, where a tap either
 * toggles selection or opens a detail screen. The first entry of each MediaInfo's item list drives
 * everything: Glide loads its display URL, which is read as a local file path, and its hash is the
 * key in the shared mediaMap of selected items. Binding reads select mode and mediaMap to show and
 * set each checkbox, and the click handler writes mediaMap and notifies actionListener, so both
 * must build the key the same way.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaDetailActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.StoragePathUtil;

import java.io.File;
import java.util.List;

public class GridMediaAdapter extends MediaInfoAdapter {

    /**
     * Passes a null event listener, so a long press fires nothing.
     */
    public GridMediaAdapter(BaseActivity activity, List<MediaInfo> mediaInfoList) {
        this(activity, mediaInfoList, null);
    }

    public GridMediaAdapter(BaseActivity activity, List<MediaInfo> mediaInfoList, OnEventListener eventListener) {
        super(activity);

        // These fields are assigned after super(activity). setMediaList runs last, so the list is
        // set only once the listener fields hold their values.
        this.activity = activity;
        this.eventListener = eventListener;

       setMediaList(mediaInfoList);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int headerType) {

        return null;
    }

    protected void bindEmptyHolder(RecyclerView.ViewHolder holder, int position) {



    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_media, parent, false);
        return new GridViewHolder(view);
    }



    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Both branches set the checkbox visibility because holders are recycled, so a cell must
        // not keep the state of the item it showed before. The checked state is looked up by the
        // hash of the first item's display URL, which is the same key the click handler puts and
        // removes.
        if (isSelectMode()) {
            ((GridViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((GridViewHolder) holder).checkBox.setChecked(mediaMap.containsKey(HashUtil.hash(getItem(position).getItems().get(0).getDisplayUrl())));
        }else{
            ((GridViewHolder) holder).checkBox.setVisibility(View.GONE);
        }

            // The application context is used for the request, and centerCrop fills the square
            // cell whatever the image's aspect ratio.
            Glide.with(activity.getApplicationContext())
                    .load(getItem(position).getItems().get(0).getDisplayUrl())
                    .centerCrop()

                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                Target<GlideDrawable> target,
                                boolean isFirstResource) {
                            // a local file that cannot be loaded is deleted: the one this load
                            // asked for, whatever item the bound position holds by now
                            StoragePathUtil.deleteFile(model);

                            // Returning false lets Glide go on with its normal error handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false leaves Glide to set the drawable on the ImageView as
                            // usual.
                            return false;
                        }
                    })
                    .into(((GridViewHolder)holder).thumbnail);

    }

    /**
     * The listeners are attached once, when the holder is built. They look up the item through
     * getAdapterPosition at click time, so a click acts on the item bound now and not on the item
     * bound when the holder was made.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final CheckBox checkBox;

        public GridViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // In select mode a tap flips the checkbox and mirrors the new state into
                    // mediaMap. The listener then gets that state together with the adapter
                    // position.
                    if (isSelectMode()) {

                        checkBox.setChecked(!checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            mediaMap.put(HashUtil.hash(getItem(getAdapterPosition()).getItems().get(0).getDisplayUrl()), getItem(getAdapterPosition()));
                        } else {
                            mediaMap.remove(HashUtil.hash(getItem(getAdapterPosition()).getItems().get(0).getDisplayUrl()));
                        }
                        if (actionListener != null) {
                            actionListener.onStateChanged(checkBox.isChecked(), getAdapterPosition());
                        }

                    } else {
                        // read only the image bounds to pass its size on
                        try {
                            File imgFile = new File(getItem(getAdapterPosition()).getItems().get(0).getDisplayUrl());

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decodeFile reads only the header and
                            // fills outWidth and outHeight without allocating the pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imgFile.getPath(), options);
                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;

                            getItem(getAdapterPosition()).getItems().get(0).setWidth(imageWidth);
                            getItem(getAdapterPosition()).getItems().get(0).setHeight(imageHeight);
                        } catch (Exception e) {
                            // Any exception while reading the file stores a size of 0 by 0 on the
                            // item.
                            getItem(getAdapterPosition()).getItems().get(0).setWidth(0);
                            getItem(getAdapterPosition()).getItems().get(0).setHeight(0);
                        }


                        Intent intent = new Intent();
                        intent.setClass(activity, ViewMediaDetailActivity.class);

                        Bundle b = new Bundle();
                        b.putSerializable("mediaInfo", getItem(getAdapterPosition()));
                        // The index 0 points at the first entry of the item list, the only one
                        // this grid uses, and isLocalFile marks the display URL as a file path.
                        b.putSerializable("mediaInfoPosition", 0);
                        b.putSerializable("isLocalFile", true);
                        intent.putExtras(b);

                        activity.startActivity(intent);
                    }
                }
            });
            // Outside select mode a long press fires eventListener. Returning false leaves the
            // press unconsumed, so the click handler also runs when the finger lifts.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isSelectMode() && eventListener != null) {
                        eventListener.onEvent();
                    }
                    return false;
                }
            });
            thumbnail = v.findViewById(R.id.img);


            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
            // The cell side is a third of the screen width: on a screen 1080 px wide each
            // thumbnail is 360 by 360.
            lp.height = metrics.widthPixels / 3;
            lp.width = metrics.widthPixels / 3;
            thumbnail.setLayoutParams(lp);

            checkBox = v.findViewById(R.id.checkboxSelect);
        }

    }
}
