/*
 * Shows a grid of MediaStats goods, each card with a title, a formatted price and a square image
 * half the screen wide. The constructor hands the list to the FooterLoadingAdapter base, which
 * supplies getItem and the activity used here for strings, colours and image loading. Tapping a
 * whole card reports its adapter position to the GoodClickListener. The view button on the card
 * goes straight to AlibcTradeHandler with the item's getDescription.
 */
package com.cyleto.instagramdownloader.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.AlibcTradeHandler;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaStats;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.List;

public class MallGoodAdapter extends FooterLoadingAdapter<MediaDetail, MediaStats> {
    private GoodClickListener clickListener;

    public MallGoodAdapter(BaseActivity activity, List<MediaStats> items, GoodClickListener l) {
        super(activity);
        this.clickListener = l;
        //从外部动态加载items
        setItems(items);

    }


    /**
     * Returns no holder, and bindHeaderViewHolder below does nothing, so this adapter supplies no
     * header view of its own.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_self_mall_good_check_image, parent, false);
        return new GoodHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {


        // getUrl fills the title view, getRating is formatted into the good_price string for the
        // price view, and getTitle is the image address handed to ImageLoader.
        Logger.log("getItem(position).getTitle()>>" + getItem(position).getUrl());
        ((GoodHolder) holder).titleView.setText(getItem(position).getUrl());
        ((GoodHolder) holder).priceView.setText(String.format(activity.getString(R.string.good_price), getItem(position).getRating()));

        // A new gray ColorDrawable is built on every bind and passed together with the ic_broken
        // drawable.
        ImageLoader.displayWithCache(
                activity,
                getItem(position).getTitle(),
                ((GoodHolder) holder).imageView,
                new ColorDrawable(ContextCompat.getColor(activity, R.color.holo_gray_bright)),
                ContextCompat.getDrawable(activity, R.mipmap.ic_broken), null, -1, -1);
    }

    private class GoodHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView priceView;
        public final TextView viewButton;

        public GoodHolder(View view) {
            super(view);
            // The listener receives getAdapterPosition as is, which is RecyclerView.NO_POSITION
            // (-1) while the holder has no settled position. With a null listener the tap does
            // nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            imageView = view.findViewById(R.id.img);
            priceView = view.findViewById(R.id.txtPrice);
            viewButton = view.findViewById(R.id.txtViewGood);
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the card tap, this does not go through clickListener. The item is
                    // looked up by adapter position when the button is pressed.
                    AlibcTradeHandler.openTaobaoDetail(activity, getItem(getAdapterPosition()).getDescription(), false);
                }
            });
            titleView = view.findViewById(R.id.txtTitle);

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();

            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            // square image, half the screen width
            params.height = (dm.widthPixels / 2);
            params.width = (dm.widthPixels / 2);

            // Setting the edited params back makes the image re-measure at the new size. Integer
            // division gives 540 by 540 on a 1080-pixel-wide screen, and still 540 for a width of
            // 1081.
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Receives the adapter position of the tapped card, not the MediaStats item itself.
     */
    public interface GoodClickListener {
        void onItemClick(int position);
    }
}
