/*
 * Shows download records as a grid of square thumbnails and lets the user act on each cell. Each
 * MediaRecord points, through its own position, at one entry in its media's item list; binding
 * reads that entry's video flag and thumbnail URL, while the record's title and selected flag
 * decide which overlays show. Tapping a cell whose title equals the failure string from resources
 * retries the download through the owning DownloadingFragment, and any other title opens the
 * detail screen. The delete icon hands the cell's adapter position to an OnItemDeleteListener set
 * by the caller.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaDetailActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.control.MediaDownloader;
import com.cyleto.instagramdownloader.fragments.DownloadingFragment;
import com.cyleto.instagramdownloader.models.MediaRecord;
import com.cyleto.instagramdownloader.util.StoragePathUtil;

import java.util.List;

public class DownloadAdapter extends FooterLoadingAdapter<String, MediaRecord> {

    /**
     * Fragment that runs the downloads; a tap on a failed, selected cell calls its startDownload.
     */
    private DownloadingFragment fragment;
    /**
     * Receives the adapter position when a visible delete icon is tapped; while it is null, taps
     * on the icon do nothing.
     */
    private OnItemDeleteListener listener;

    public DownloadAdapter(BaseActivity activity, List<MediaRecord> mediaRecords, DownloadingFragment fragment) {

        super(activity);

        this.fragment = fragment;
        setItems(mediaRecords);
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {

        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_mediadownload, parent, false);

        return new DownloadViewHolder(v);
    }

    /**
     * Returns no holder; the base asks for a header holder only when a header object is set, so
     * this adapter is used without one.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {

        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Selected cells hide the cover text, and unselected ones show it and never show the
        // delete icon.
        if (getItem(position).isSelected()) {
            ((DownloadViewHolder)holder).coverText.setVisibility(View.GONE);

            // The delete icon appears only for a selected cell whose title is exactly the failure
            // string, which is the same test the click handler uses before offering a retry.
            if (getItem(position).getTitle().equals(activity.getResources().getString(R.string.grid_item_mediadownload_fail))) {
                ((DownloadViewHolder)holder).deleteIcon.setVisibility(View.VISIBLE);
            } else {
                ((DownloadViewHolder)holder).deleteIcon.setVisibility(View.GONE);
            }
        } else {
            ((DownloadViewHolder)holder).coverText.setVisibility(View.VISIBLE);
            ((DownloadViewHolder)holder).deleteIcon.setVisibility(View.GONE);
        }

        ((DownloadViewHolder)holder).rootView.setVisibility(View.VISIBLE);
        ((DownloadViewHolder)holder).progressText.setText(getItem(position).getTitle());

        // The record's position indexes its media's item list, picking the single image or video
        // this cell stands for; an isVideo value of 1 shows the camera badge, and any other value
        // hides it.
        if (getItem(position).getMedia().getItems().get(getItem(position).getPosition()).getIsVideo() == 1) {
            ((DownloadViewHolder)holder).cameraIcon.setVisibility(View.VISIBLE);
        } else {
            ((DownloadViewHolder)holder).cameraIcon.setVisibility(View.GONE);
        }

        ImageLoader.display(activity, getItem(position).getMedia().getItems().get(getItem(position).getPosition()).getThumbnailUrl(), ((DownloadViewHolder)holder).thumbnail, -1, -1);
    }

    /**
     * Holds one grid cell's views and wires its click handlers once, at creation; the handlers
     * read getAdapterPosition() at tap time, so they act on whichever record the cell shows when
     * tapped.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final TextView progressText;
        public final ImageView thumbnail;
        public final ImageView cameraIcon;
        public final ImageView deleteIcon;
        public final TextView coverText;

        public DownloadViewHolder(View view) {

            super(view);
            rootView = view;

            rootView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                    // A failed record is retried only when it is also selected; a failed record
                    // that is not selected ignores the tap, and any other title opens the detail
                    // screen instead.
                    if (getItem(getAdapterPosition()).getTitle().equals(activity.getResources().getString(R.string.grid_item_mediadownload_fail))) {
                        if (getItem(getAdapterPosition()).isSelected()) {
                            // Videos go to the video folder with an .mp4 name built from the user
                            // name, the item's shortcode and the owner id, and download from the
                            // video URL; images use the image folder, a .jpg name and the display
                            // URL.
                            if (getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getIsVideo() == 1) {
                                String folder = StoragePathUtil.getSdFolderPath(activity, "insDownloader/img/instagramDownloadVideo/");
                                String fileName = MediaDownloader.buildFileName(getItem(getAdapterPosition()).getMedia().getUserName(), getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getShortcode(), getItem(getAdapterPosition()).getMedia().getOwnerId(), ".mp4");

                                fragment.startDownload(getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getShortcode(), getAdapterPosition(), getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getVideoUrl(), folder, fileName, getItem(getAdapterPosition()).getMedia().getOwnerId());
                            } else {
                                String folder = StoragePathUtil.getSdFolderPath(activity, "insDownloader/img/instagramDownload/");
                                String fileName = MediaDownloader.buildFileName(getItem(getAdapterPosition()).getMedia().getUserName(), getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getShortcode(), getItem(getAdapterPosition()).getMedia().getOwnerId(), ".jpg");

                                fragment.startDownload(getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getShortcode(), getAdapterPosition(), getItem(getAdapterPosition()).getMedia().getItems().get(getItem(getAdapterPosition()).getPosition()).getDisplayUrl(), folder, fileName, getItem(getAdapterPosition()).getMedia().getOwnerId());
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, ViewMediaDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Both the whole media object and the record's index into its items are
                        // sent, so the detail screen learns which of the media's items this cell
                        // showed.
                        bundle.putSerializable("mediaInfo", getItem(getAdapterPosition()).getMedia());
                        bundle.putSerializable("mediaInfoPosition", getItem(getAdapterPosition()).getPosition());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });

            progressText = view.findViewById(R.id.txtProgress);
            coverText = view.findViewById(R.id.txtDeletCover);
            thumbnail = view.findViewById(R.id.img);
            cameraIcon = view.findViewById(R.id.imgCamera);
            deleteIcon = view.findViewById(R.id.imgDelete);
            // The listener field is read at tap time, so setting it after holders exist still
            // takes effect.
            deleteIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(getAdapterPosition());
                    }
                }
            });

            // Sizes each thumbnail as a square one third of the screen width; on a 1080-pixel-wide
            // screen that is 360 by 360, and integer division drops any remainder, so 1081 also
            // gives 360.
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            layoutParams.height = displayMetrics.widthPixels / 3;
            layoutParams.width = displayMetrics.widthPixels / 3;
            thumbnail.setLayoutParams(layoutParams);
        }
    }

    /**
     * Callback for the delete icon; the position is the holder's adapter position at the moment of
     * the tap.
     */
    public interface OnItemDeleteListener {
        public void onDelete(int position);
    }
}
