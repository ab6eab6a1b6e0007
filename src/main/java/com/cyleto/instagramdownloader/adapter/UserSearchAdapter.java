/*
 * Binds UserItem search results into rows whose names, follower line, avatar and verified badge
 * are set from the item on each bind. Tapping a row opens ViewMediaActivity with type 1, using the
 * user name as both keyword and title.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.UserItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists user search results from UserItem. getUserName is the user name, getFullName the full name,
 * getFollowerCount the follower count and getAvatarUrl the avatar. isPrivateAccount picks the private label and
 * isVerified shows the verified badge.
 */
public class UserSearchAdapter extends FooterLoadingAdapter<String, UserItem> {
    private DownloadMediaListener downloadListener;

    public UserSearchAdapter(BaseActivity activity, List<UserItem> items, DownloadMediaListener l) {
        super(activity);
        this.downloadListener = l;

        //从外部动态加载items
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
        return new UserResultHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A private account shows its full name inside the private-account label string rather than
        // as plain text.
        if (getItem(position).isPrivateAccount()) {
            ((UserResultHolder) holder).fullNameView.setText(activity.getString(R.string.list_item_search_user_full_name_private, getItem(position).getFullName()));
        } else {
            ((UserResultHolder) holder).fullNameView.setText(getItem(position).getFullName());
        }

        ((UserResultHolder) holder).userNameView.setText(getItem(position).getUserName());
        // A count of zero or below hides the follower line with GONE, so 0 followers leaves no
        // gap. Any positive count is formatted into list_item_search_user_follower.
        if (getItem(position).getFollowerCount() > 0) {
            ((UserResultHolder) holder).followerCountView.setVisibility(View.VISIBLE);
            ((UserResultHolder) holder).followerCountView.setText(String.format(activity.getString(R.string.list_item_search_user_follower), getItem(position).getFollowerCount()));
        } else {
            ((UserResultHolder) holder).followerCountView.setVisibility(View.GONE);
        }

        // Loaded through the application context with a center crop. bg_circle_brown stands in
        // when the avatar fails to load.
        Glide
                .with(activity.getApplicationContext())
                .load(getItem(position).getAvatarUrl())
                .centerCrop()
                .error(R.drawable.bg_circle_brown)
                .into(((UserResultHolder) holder).avatarView);

        // The verified badge follows isVerified. GONE removes its space when the badge is absent.
        if (getItem(position).isVerified()) {
            ((UserResultHolder) holder).verifiedView.setVisibility(View.VISIBLE);
        } else {
            ((UserResultHolder) holder).verifiedView.setVisibility(View.GONE);
        }

    }

    /**
     * The views are looked up once per holder; bind only changes their content and visibility.
     */
    private class UserResultHolder extends RecyclerView.ViewHolder {
        public final TextView userNameView;
        public final TextView fullNameView;
        public final TextView followerCountView;
        public final CircleImageView avatarView;
        private final ImageView verifiedView;

        public UserResultHolder(View view) {
            super(view);
            // The item is fetched with getAdapterPosition at tap time, so a recycled holder opens
            // the user it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewMediaActivity.class);

                    // Uses the same type and keyword as the follow button in SearchInserAdapter,
                    // but here the title is the user name rather than the full name.
                    intent.putExtra("type", 1);
                    intent.putExtra("keyword", getItem(getAdapterPosition()).getUserName());
                    intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getUserName());

                    activity.startActivity(intent);
                }
            });
            userNameView = view.findViewById(R.id.txtUserName);
            // Adds synthetic emboldening on top of the bold default typeface.
            userNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userNameView.getPaint().setFakeBoldText(true);
            fullNameView = view.findViewById(R.id.txtFullName);
            followerCountView = view.findViewById(R.id.txtFollowerCount);
            avatarView = view.findViewById(R.id.img);
            verifiedView = view.findViewById(R.id.imgVerified);


        }
    }


}
