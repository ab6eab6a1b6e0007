/*
 * Lists hashtag search results held as DownloadFile items, reusing the user search row layout.
 * getUrl is the tag text and getSize its media count. Tapping a row opens ViewMediaActivity with
 * type 2, using the tag as keyword and inside the toolbar title.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.DownloadFile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TagSearchAdapter extends FooterLoadingAdapter<String, DownloadFile> {
    private DownloadMediaListener downloadListener;

    public TagSearchAdapter(BaseActivity activity, List<DownloadFile> items, DownloadMediaListener l) {
        super(activity);
        this.downloadListener = l;
        setItems(items);

    }


    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder, and bindHeaderViewHolder is empty, so this adapter supplies no header
        // view.
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_result_user, parent, false);
        return new TagResultHolder(view);
    }

    /**
     * The count is turned into a String before formatting, so list_item_search_tag_media_count
     * receives text; a size of 1250 arrives as "1250".
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((TagResultHolder) holder).userNameView.setText(getItem(position).getUrl());
        ((TagResultHolder) holder).fullNameView.setText(String.format(activity.getString(R.string.list_item_search_tag_media_count), getItem(position).getSize() + ""));

    }



    private class TagResultHolder extends RecyclerView.ViewHolder {
        public final TextView userNameView;
        public final TextView fullNameView;
        public final CircleImageView avatarView;

        public TagResultHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewMediaActivity.class);

                    intent.putExtra("type", 2);
                    intent.putExtra("keyword", getItem(getAdapterPosition()).getUrl());
                    // The toolbar title is the toolbar_title_media_of_tag string with the tag
                    // inserted.
                    intent.putExtra("actionbar_title", String.format(activity.getString(R.string.toolbar_title_media_of_tag), getItem(getAdapterPosition()).getUrl()));

                    activity.startActivity(intent);
                }
            });
            userNameView = view.findViewById(R.id.txtUserName);
            userNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userNameView.getPaint().setFakeBoldText(true);
            fullNameView = view.findViewById(R.id.txtFullName);
            avatarView = view.findViewById(R.id.img);
            // Every tag row shows the same hashtag icon, so it is set once per holder and bind
            // never touches the avatar.
            avatarView.setImageResource(R.mipmap.ic_search_hashtag);
        }
    }


}
