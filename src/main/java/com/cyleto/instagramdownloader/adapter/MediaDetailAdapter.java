/*
 * Shows a grid of media thumbnails, each with a dimensions label, an optional selection checkbox
 * and an optional delete button. Selection is kept in the inherited mediaMap, keyed by
 * HashUtil.hash of the item URL; the checkbox listener writes to it and binding reads it back.
 * Items in the wrongImages map, matched by the same hashed key, get their dimensions text drawn in
 * red. Tapping a cell hands the whole item list to MainApplication and opens the pager activity at
 * that item. The delete button first asks PrintHelper.confirmDeleteImages and only drops the item
 * from mediaMap and the list once the user confirms.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.HashMap;
import java.util.List;

public class MediaDetailAdapter  extends MediaInfoAdapter {
    // 0: checkbox and delete button shown, 1: only delete button shown, otherwise neither.
    private int mode = 0;
    private String sourceId = "";
    /**
     * Keyed like mediaMap, by the hashed URL; only the keys are read here.
     */
    private HashMap<String, MediaInfo> wrongImages = new HashMap<>();




    public MediaDetailAdapter(BaseActivity appCompatActivity, List<MediaInfo> parents) {
        super(appCompatActivity);
        activity = appCompatActivity;
        setItems(parents);
    }

    /**
     * Takes the values described at the mode field. The value is also passed to
     * PrintHelper.confirmDeleteImages when an item is deleted.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Passed to PrintHelper.confirmDeleteImages with every delete. It stays "" until set.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }



    //Header Layout.
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
       return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Only swaps the reference and does not refresh rows, so rows already on screen keep their old
     * color until they are bound again.
     */
    public void setWrongImages(HashMap<String, MediaInfo> wrongImages) {
        this.wrongImages = wrongImages;
    }
    //  Item Layout.
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.grid_item_myprint_detail,
                parent,
                false);
        return new MediaViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A width and height of zero or more, such as 1080 and 1350, fill the dimensions format
        // string; a negative value in either hides the label.
        if(getItem(position).getWidth() >= 0 && getItem(position).getHeight() >= 0) {
            ((MediaViewHolder)viewHolder).dimensionsText.setVisibility(View.VISIBLE);
            ((MediaViewHolder)viewHolder).dimensionsText.setText(String.format(activity.getResources().getString(R.string.list_item_media_dimensions),
                    getItem(position).getWidth(), getItem(position).getHeight()));
        } else {
            ((MediaViewHolder)viewHolder).dimensionsText.setVisibility(View.GONE);
        }
        ((MediaViewHolder)viewHolder).selectCheckBox.setChecked(mediaMap.containsKey(HashUtil.hash(getItem(position).getUrl())));

        Logger.log("hashMapWrongImage.containsKey  hashMapWrongImage  >>>" + wrongImages.size());
        Logger.log("hashMapWrongImage.containsKey  hashMapWrongImage  >>>" + wrongImages);
        // A hashed URL found in wrongImages turns the dimensions text btn_red_n; any other item is
        // reset to mySecondaryText, so a recycled row does not stay red.
        if(wrongImages.containsKey(  HashUtil.hash(getItem(position).getUrl()) )) {
            ((MediaViewHolder)viewHolder).dimensionsText.setTextColor(ContextCompat.getColor(activity,R.color.btn_red_n));
        } else {
            ((MediaViewHolder)viewHolder).dimensionsText.setTextColor(ContextCompat.getColor(activity,R.color.mySecondaryText));
        }
        // Both views are set in every branch, so a recycled holder never keeps the visibility it
        // had for an earlier mode.
        if (mode == 0) {
            ((MediaViewHolder) viewHolder).selectCheckBox.setVisibility(View.VISIBLE);
            ((MediaViewHolder) viewHolder).deleteButton.setVisibility(View.VISIBLE);
        } else if (mode == 1){
            ((MediaViewHolder) viewHolder).selectCheckBox.setVisibility(View.GONE);
            ((MediaViewHolder) viewHolder).deleteButton.setVisibility(View.VISIBLE);
        } else {
            ((MediaViewHolder) viewHolder).selectCheckBox.setVisibility(View.GONE);
            ((MediaViewHolder) viewHolder).deleteButton.setVisibility(View.GONE);
        }
        ImageLoader.displayWithCache(activity, getItem(position).getThumbnailUrl(), ((MediaViewHolder) viewHolder).imageView,
                new ColorDrawable(ContextCompat.getColor(activity, R.color.holo_gray_bright)),
                ContextCompat.getDrawable(activity, R.mipmap.ic_broken), null, -1, -1);

    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {
        public  final ImageView imageView;
        public final ImageView deleteButton;
        public final TextView dimensionsText;
        public final CheckBox selectCheckBox;

        public MediaViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list goes through the MainApplication object instead of the intent, so
                    // the pager activity has to read it from there.
                    Intent intent = new Intent();
                    ((MainApplication)activity.getApplicationContext()).setMediaList(getItems());
                    intent.putExtra("isLocalFile", false);
                    // Adapter positions count the header row, so with a header, adapter position 5
                    // opens the list at index 4.
                    intent.putExtra("theFirstPosition", hasHeader() ?  getAdapterPosition() -1 : getAdapterPosition());
                    intent.putExtra("type", getLayoutType());
                    intent.setClass(activity, ViewDetailViewpageActivity.class);
                    activity.startActivity(intent);
                }
            });
            imageView = itemView.findViewById(R.id.img);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single-entry map keyed the same way as mediaMap, so PrintHelper gets one
                    // item in the same form as a multi-item selection.
                    HashMap <String, MediaInfo> map =new HashMap<>();
                    map.put(HashUtil.hash(getItem(getAdapterPosition()).getUrl()), getItem(getAdapterPosition()));
                    PrintHelper.confirmDeleteImages(activity, sourceId, mode, map, new PrintHelper.Callback() {
                        @Override
                        public void onConfirm() {
                            // Runs only after the user confirms, and reads getAdapterPosition at
                            // that moment. The mediaMap entry is removed first, while getItem
                            // still returns the item being deleted.
                            mediaMap.remove(HashUtil.hash(getItem(getAdapterPosition()).getUrl()));
                            getItems().remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            dimensionsText = itemView.findViewById(R.id.txtDimensions);


            // Makes the thumbnail a square one third of the screen width; a 1080-pixel-wide screen
            // gives 360 by 360.
            final DisplayMetrics displayMetrics =
                    activity.getResources().getDisplayMetrics();
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height =
                    displayMetrics.widthPixels / 3;
            layoutParams.width =
                    displayMetrics.widthPixels / 3;
            imageView.setLayoutParams(layoutParams);

            selectCheckBox = itemView.findViewById(R.id.checkboxSelect);
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adds or removes this item's hashed URL in mediaMap, so the selection stays
                    // correct after the row scrolls away and is rebound.
                    if (selectCheckBox.isChecked()) {
                        mediaMap.put(HashUtil.hash(getItem(getAdapterPosition()).getUrl()), getItem(getAdapterPosition()));
                    } else {
                        mediaMap.remove(HashUtil.hash(getItem(getAdapterPosition()).getUrl()));
                    }
                    // actionListener is optional. When set, it is told the new state and the
                    // adapter position after mediaMap has been updated.
                    if (actionListener != null)
                        actionListener.onStateChanged(selectCheckBox.isChecked(),
                                getAdapterPosition());
                }
            });
        }
    }


}
