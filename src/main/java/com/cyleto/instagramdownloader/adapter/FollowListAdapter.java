/*
 * Shows accounts in a RecyclerView with the loading or no-more footer from FooterLoadingAdapter
 * and no header row. Each row shows the name, full name, verified badge, an optional hashtag
 * group, the avatar, a follow or unfollow button and a per-row spinner, all read from the
 * AccountInfo at that position. A static select mode in FollowListFragment swaps the follow button
 * for a checkbox whose state is read from the pager activity's selection map. In select mode a row
 * click toggles the checkbox and reports through ToggleListener; otherwise it opens
 * ViewMediaActivity for the account. Follow-button taps and long presses go to their own
 * listeners, so the caller decides the outcome.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.FollowListViewpageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.fragments.FollowListFragment;
import com.cyleto.instagramdownloader.interfaces.ItemLongClickListener;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.AccountInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Account list with a loading footer. AccountInfo is used as follows: username is the name,
 * fullName is the full name, avatarUrl is the avatar URL, groupName is the hashtag group, isVerified
 * shows the verified badge, isFollowed sets the follow button, and isLoading shows the row
 * spinner.
 */
public class FollowListAdapter extends FooterLoadingAdapter<String, AccountInfo> {

    private OnFollowClickListener followActionListener;
    protected ToggleListener itemClickListener;
    /**
     * One Animation instance shared by the spinner of every loading row.
     */
    private Animation loadingAnimation;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Off by default, so groupName is only written when setShowHashtag(true) is called before
     * binding.
     */
    private boolean showHashtag = false;
    /**
     * Holds the selection map that bindItemViewHolder reads in select mode.
     */
    public FollowListViewpageActivity pagerActivity;

    /**
     * Takes two activities: the pager activity supplies the selection map, and the BaseActivity
     * passed to super is used for strings, images and starting activities.
     */
    public FollowListAdapter(FollowListViewpageActivity context, BaseActivity activity, List<AccountInfo> list) {
        super(activity);
        this.pagerActivity = context;
        setItems(list);
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_img);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void showLoadingFooter() {
        setFooter(TYPE_LOADING);
        showFooter();
    }

    /**
     * The listener gets the row position and the follow state to request.
     */
    public void setFollowActionListener(OnFollowClickListener listener) {
        this.followActionListener = listener;
    }

    public void setItemClickListener(ToggleListener listener) {
        itemClickListener = listener;
    }


    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }


    public void setShowHashtag(boolean showHashtag) {
        this.showHashtag = showHashtag;
    }

    /**
     * This list has no header row; both header hooks build and bind nothing.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup group, int viewType) {
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.list_item_follow, group, false);
        return new FollowViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // In select mode the checkbox replaces the follow button. Its state comes from the
        // activity's selection map keyed by the userId field, so it survives recycling.
        if (FollowListFragment.isSelectMode()) {
            ((FollowViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((FollowViewHolder) holder).actionButton.setVisibility(View.GONE);
            ((FollowViewHolder) holder).checkBox.setChecked(pagerActivity.getSelectedMap().containsKey(getItem(position).getUserId()));
        } else {
            ((FollowViewHolder) holder).checkBox.setVisibility(View.GONE);
            ((FollowViewHolder) holder).actionButton.setVisibility(View.VISIBLE);
        }
        ((FollowViewHolder) holder).userName.setText(getItem(position).getUsername());
        ((FollowViewHolder) holder).fullName.setText(getItem(position).getFullName());
        // Both branches set visibility so a recycled row doesn't keep the previous account's
        // badge.
        if (getItem(position).isVerified())
            ((FollowViewHolder) holder).verifiedIcon.setVisibility(View.VISIBLE);
        else ((FollowViewHolder) holder).verifiedIcon.setVisibility(View.GONE);
        if (showHashtag) {
            ((FollowViewHolder) holder).groupName.setText("#" + getItem(position).getGroupName());
        }
        // The avatar URL is read from the avatarUrl field.
        ImageLoader.display(activity, getItem(position).getAvatarUrl(), ((FollowViewHolder) holder).avatar, -1, R.mipmap.default_avatar);
        // When isFollowed is true, the button shows Unfollow with the warning style; when it
        // is false, it shows Follow.
        if (getItem(position).isFollowed()) {
            ((FollowViewHolder) holder).actionButton.setText(activity.getString(R.string.unfollow));
            ((FollowViewHolder) holder).actionButton.setBackgroundResource(R.drawable.btn_warn);
        } else {
            ((FollowViewHolder) holder).actionButton.setText(activity.getString(R.string.follow));
            ((FollowViewHolder) holder).actionButton.setBackgroundResource(R.drawable.btn_bg_primary);
        }
        // The spinner follows the item's isLoading flag. clearAnimation in the other branch stops
        // a recycled row from spinning on.
        if (getItem(position).isLoading()) {
            ((FollowViewHolder) holder).loadingImage.setVisibility(View.VISIBLE);
            ((FollowViewHolder) holder).loadingImage.startAnimation(loadingAnimation);

        } else {
            ((FollowViewHolder) holder).loadingImage.clearAnimation();
            ((FollowViewHolder) holder).loadingImage.setVisibility(View.GONE);

        }
    }

    /**
     * add is true when the account is not yet followed, so the tap asks to follow; otherwise it
     * asks to unfollow.
     */
    public interface OnFollowClickListener {
        void onFollowClick(int position, boolean add);
    }

    private class FollowViewHolder extends RecyclerView.ViewHolder {

        public final TextView userName;
        public final TextView groupName;
        public final TextView fullName;
        public final TextView actionButton;
        public final CircleImageView avatar;
        public final CheckBox checkBox;
        public ImageView verifiedIcon;
        public ImageView loadingImage;

        public FollowViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FollowListFragment.isSelectMode()) {
                        // Flips the visible checkbox at once and passes the new state and position
                        // to the listener. This handler does not change the selection map that
                        // bindItemViewHolder reads, so the map must be updated elsewhere for the
                        // state to survive a rebind.
                        checkBox.setChecked(checkBox.isChecked() ? false : true);
                        if (itemClickListener != null) {
                            itemClickListener.onStateChanged(checkBox.isChecked(), getAdapterPosition());
                        }
                    } else {
                        // Opens ViewMediaActivity with type 1 and the username as both the keyword
                        // and the action bar title.
                        Intent intent = new Intent(activity, ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", getItem(getAdapterPosition()).getUsername());
                        intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getUsername());
                        activity.startActivity(intent);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        // Returns the listener's result, so the listener decides whether the long
                        // press is consumed; with no listener, false lets normal handling
                        // continue.
                        return itemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                    return false;
                }
            });
            verifiedIcon = view.findViewById(R.id.imgVerified);
            checkBox = view.findViewById(R.id.checkboxSelect);
            userName = view.findViewById(R.id.txtUserName);
            groupName = view.findViewById(R.id.txtGroup);
            // Bold typeface plus fake bold, as in the comment rows, so the name renders bold
            // either way.
            userName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userName.getPaint().setFakeBoldText(true);
            fullName = view.findViewById(R.id.txtFullName);
            avatar = view.findViewById(R.id.img);
            loadingImage = view.findViewById(R.id.imgLoading);
            actionButton = view.findViewById(R.id.txtAddMyInser);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (followActionListener != null)
                        followActionListener.onFollowClick(getAdapterPosition(), !getItem(getAdapterPosition()).isFollowed());
                }
            });
        }

    }
}
