/*
 * Turns a date-ordered list of local media into SuperSLiM sections. onItemsChanged appends a
 * header GridItem each time the date label changes, then one GridItem per media file that records
 * its source index and the adapter position of its section header. Counting, view types, getItem
 * and binding all read gridItems, so it must be rebuilt, with clearSections then setData or with
 * clearData, whenever the list changes. Media cells are square thumbnails a third of the screen
 * wide, with a video icon and, in select mode, a checkbox backed by mediaMap keyed on a hash of
 * the media URL. Tapping a cell outside select mode hands the list to the application and opens
 * the detail pager at that item.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.StoragePathUtil;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;
import java.util.List;

/**
 * Date-grouped grid of downloaded media laid out with SuperSLiM. gridItems interleaves one header row
 * per date with the media rows, so adapter positions index gridItems and not the source list.
 */
public class MediaGridAdapter extends MediaInfoAdapter {

    /**
     * Maps each adapter position to a row. Header rows hold null mediaInfo and index -1.
     */
    private final ArrayList<GridItem> gridItems = new ArrayList<>();

    /**
     * index is the item's position in the source list; firstPosition is the adapter position of
     * the header that starts its section.
     */
    private static class GridItem {
        public int index;
        public int viewType;
        public boolean isHeader;
        public String headerText;
        public MediaInfo mediaInfo;
        public int firstPosition;

        public GridItem(String headerText, MediaInfo mediaInfo, int index, boolean isHeader, int viewType, int firstPosition) {
            this.isHeader = isHeader;
            this.headerText = headerText;
            this.mediaInfo = mediaInfo;
            this.index = index;
            this.viewType = viewType;
            this.firstPosition = firstPosition;
        }
    }

    public MediaGridAdapter(BaseActivity activity, List<MediaInfo> items) {
        this(activity, items, null);
    }

    public MediaGridAdapter(BaseActivity context, List<MediaInfo> items, OnEventListener onEventListener) {
        super(context);
        activity = context;
        eventListener = onEventListener;
        // onItemsChanged only appends to gridItems, so each call adds rows on top of those already
        // there.
        onItemsChanged(items);
        // Runs after the rows are built, so getItems returns the same list that each row's index
        // points into.
        setItems(items);
    }

    /**
     * Empties the list and its rows, e.g. before the folder is scanned again.
     */
    public void clearData() {
        // Clears both the items and the rows, so the count drops to zero before the next fill.
        getItems().clear();
        gridItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Drops only the rows, without touching the items or notifying the view; follow it with
     * setData.
     */
    public void clearSections() {
        gridItems.clear();
    }

    /**
     * Builds the date rows for the list and makes it the items. Call clearSections first.
     */
    public void setData(List<MediaInfo> items) {
        onItemsChanged(items);
        setItems(items);
    }

    /**
     * Returns null for a header position and throws IndexOutOfBoundsException past the end of
     * gridItems.
     */
    public MediaInfo getMediaInfo(int position) {
        return gridItems.get(position).mediaInfo;
    }

    // inserts a header row before each run of items sharing the same date label
    public void onItemsChanged(List<MediaInfo> items) {

        String lastDate = "";

        int headerCount = 0;
        int sectionFirstPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            final String date = items.get(i).getDate();
            if (!TextUtils.equals(lastDate, date)) {
                lastDate = date;
                // Each earlier header shifts items down by one. For dates A, A, B: the header goes
                // at 0 with items at 1 and 2; at i=2 the first position is 2+1=3, so the B header
                // goes at 3 and its item at 4.
                sectionFirstPosition = i + headerCount;
                headerCount++;
                // Both kinds of row store viewType 2, so bindItemViewHolder always picks GridSLM;
                // the inflated layout is decided by isHeader in getItemViewType instead.
                gridItems.add(new GridItem(lastDate, null, -1, true, 2, sectionFirstPosition));
            }

            gridItems.add(new GridItem("", items.get(i), i, false, 2, sectionFirstPosition));
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup group, int viewType) {
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        MediaViewHolder viewHolder = null;
        // 1 is the header type returned by getItemViewType; every other type gets a media cell.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item,
                    parent, false);
            viewHolder = new MediaViewHolder(v, 1);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_downloaded_media,
                    parent, false);
            viewHolder = new MediaViewHolder(v, 0);
        }
        return viewHolder;
    }

    @Override
    public MediaInfo getItem(int position) {
        // Takes an adapter position into gridItems. A header row returns null.
        return getMediaInfo(position);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        final GridItem item = gridItems.get(position);

        final View itemView = holder.itemView;
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.isHeader) {
            ((MediaViewHolder) holder).title.setText(item.headerText);
            lp.headerDisplay = 17;
            if (!lp.isHeaderInline()) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            lp.headerEndMarginIsAuto = true;
            lp.headerStartMarginIsAuto = true;
        } else {
            if (isSelectMode()) {
                ((MediaViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((MediaViewHolder) holder).checkBox.setChecked(mediaMap.containsKey(HashUtil.hash(getMediaInfo(position).getUrl())));
            } else {
                ((MediaViewHolder) holder).checkBox.setVisibility(View.GONE);
            }
            if (getMediaInfo(position).getIsVideo() == 1) {
                ((MediaViewHolder) holder).cameraIcon.setVisibility(View.VISIBLE);
            } else {
                ((MediaViewHolder) holder).cameraIcon.setVisibility(View.GONE);
            }
            // A video that fails to load shows the video placeholder; any other file shows the
            // broken-image icon.
            int error = item.mediaInfo.getIsVideo() == 1 ? R.mipmap.video_default : R.mipmap.ic_broken;
            Glide.with(activity.getApplicationContext()).load(item.mediaInfo.getFilePath()).centerCrop().error(error).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // When a non-video file fails to load, it is deleted from storage. Returning
                    // false lets Glide go on to show the error drawable.
                    if(item.mediaInfo.getIsVideo()!=1)
                        StoragePathUtil.deleteFile(item.mediaInfo.getFilePath());
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(((MediaViewHolder) holder).thumbnail);

        }
        // Three columns per grid section, which matches the thumbnail width of a third of the
        // screen.
        lp.setNumColumns(3);
        lp.setSlm(item.viewType == 0 ? LinearSLM.ID : GridSLM.ID);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Tells SuperSLiM which header's section this row belongs to, using the value computed in
        // onItemsChanged.
        lp.setFirstPosition(item.firstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return gridItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for headers and 0 for media; createItemViewHolder chooses the layout from
        // this.
        return gridItems.get(position).isHeader ? 1 : 0;
    }


    private class MediaViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbnail;
        public CheckBox checkBox;
        public ImageView cameraIcon;

        public MediaViewHolder(View view, int type) {
            super(view);
            // Header holders only look up the title; media holders also get the click handlers and
            // sizing.
            if (type == 1) {
                title = view.findViewById(R.id.text);
            } else if (type == 0) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectMode()) {
                            // In select mode, videos cannot be selected.
                            if (getMediaInfo(getAdapterPosition()).getIsVideo() != 1) {
                                checkBox.setChecked(!checkBox.isChecked());
                                // mediaMap is updated before the listener runs, so the listener
                                // sees the new selection.
                                if (checkBox.isChecked())
                                    mediaMap.put(HashUtil.hash(getMediaInfo(getAdapterPosition()).getUrl()), getMediaInfo(getAdapterPosition()));
                                else mediaMap.remove(HashUtil.hash(getMediaInfo(getAdapterPosition()).getUrl()));
                                if (actionListener != null)
                                    actionListener.onStateChanged(checkBox.isChecked(), getAdapterPosition());
                            }
                        } else {
                            Intent intent = new Intent();
                            ((MainApplication) activity.getApplicationContext()).setMediaList(getItems());
                            intent.putExtra("isLocalFile", true);
                            intent.putExtra("theFirstPosition", gridItems.get(getAdapterPosition()).index);
                            intent.setClass(activity, ViewDetailViewpageActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Fires only outside select mode and returns false, so the long press is
                        // not consumed.
                        if (!isSelectMode() && eventListener != null)
                            eventListener.onEvent();
                        return false;
                    }
                });
                thumbnail = view.findViewById(R.id.img);
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams imageParams = thumbnail.getLayoutParams();
                // The cell is square at a third of the screen width, for example 1080 px wide
                // gives 360 px.
                imageParams.height = dm.widthPixels / 3;
                imageParams.width = dm.widthPixels / 3;
                thumbnail.setLayoutParams(imageParams);
                checkBox = view.findViewById(R.id.checkboxSelect);
                cameraIcon = view.findViewById(R.id.imgCamera);
            }
        }

    }

}
