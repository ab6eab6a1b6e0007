/*
 * Abstract base for media lists whose header row is either a horizontal story strip or a user
 * profile card, chosen by layoutType. setData builds a StoryAdapter over the media list for the
 * strip, setMediaList feeds the same list to the base as its items, and bindHeaderViewHolder
 * refreshes whichever header is in use from the MediaDetail header object. Taps on the profile
 * card open follower, following or media screens, or hand follow toggles and avatar downloads to
 * listeners set by the caller. A shared loading animation marks a pending follow change until the
 * header is bound again.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.FollowListActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.interfaces.OnItemMoreClickListener;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;

import java.util.HashMap;
import java.util.List;

public abstract class MediaInfoAdapter extends FooterLoadingAdapter<MediaDetail, MediaInfo> {

    /**
     * The same list is handed to StoryAdapter in setData and, through setMediaList, to the base as
     * its items.
     */
    protected List<MediaInfo> mediaList;
    /**
     * Toggled by setSelectMode; turning it off also empties mediaMap.
     */
    protected boolean selectMode = false;
    /**
     * Shared with the caller through setMediaMap and getMediaMap; it must be set before select
     * mode is turned off, since that clears it.
     */
    protected HashMap<String, MediaInfo> mediaMap;
    protected OnItemMoreClickListener moreClickListener;
    /**
     * Defaults to 4, which makes the header the story strip; any other value gives the profile
     * card, and the values 1, 3 and 5 also change how the profile card behaves.
     */
    private int layoutType = 4;
    /**
     * Created in setData; the story header holder attaches it when built, and header binding
     * refreshes it for layout type 4.
     */
    protected StoryAdapter storyAdapter;
    protected OnEventListener eventListener;
    /**
     * Receives the requested follow state from the profile card's add button; while it is null the
     * button does nothing.
     */
    protected OnInsertListener insertListener;
    /**
     * Receives the avatar file name and URL after the user confirms the avatar dialog.
     */
    protected OnDownloadListener downloadListener;
    private boolean isLoadingMore = false;
    private int currentPage = 0;
    private int totalPages = 0;
    protected ToggleListener actionListener;
    /**
     * How many rows before the end the list asks for the next page.
     */
    private int loadMoreThreshold = 0;
    protected Animation loadingAnimation;

    public MediaInfoAdapter(BaseActivity activity) {
        super(activity);
        // One animation instance serves the loading icon of every profile holder; the linear
        // interpolator keeps its rate constant instead of easing in and out.
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_img);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    public interface OnEventListener {
        public void onEvent();
    }

    public interface OnInsertListener {
        public void onInsertChanged(boolean isInsert);
    }

    public interface OnDownloadListener {
        public void onDownload(String fileName, String url);
    }

    public void setDownloadListener(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setInsertListener(OnInsertListener insertListener) {
        this.insertListener = insertListener;
    }

    public void setActionListener(ToggleListener actionListener) {
        this.actionListener = actionListener;
    }


    public void setMediaMap(HashMap<String, MediaInfo> mediaMap) {
        this.mediaMap = mediaMap;
    }

    /**
     * Unlike setMediaList this does not call setItems, so the row count is unaffected; it only
     * builds a new StoryAdapter over the same list. It must run before the story header holder is
     * created, because that holder attaches whatever storyAdapter exists at that moment, possibly
     * none.
     */
    public void setData(List<MediaInfo> mediaList, StoryAdapter.MyStoryListener myStoryListener) {
        this.mediaList = mediaList;
        storyAdapter = new StoryAdapter(activity, getMediaList(), myStoryListener);
    }

    public void setSelectMode(boolean selectMode) {
        // Leaving select mode empties the shared map, so mediaMap must already be set or this call
        // throws a NullPointerException.
        if (!selectMode) {
            this.mediaMap.clear();
        }
        this.selectMode = selectMode;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params from the XML are not applied; full
        // width and wrapped height are set here instead.
        View v = null;
        if (getHeader() != null) {
            if (getLayoutType() == 4) {
                v = LayoutInflater.from(activity).inflate(R.layout.list_header_story, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new StoryViewHolder(v);
            } else {
                v = LayoutInflater.from(activity).inflate(R.layout.list_header_userinfo, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new UserInfoViewHolder(v);
            }
        }

        // Reached only when no header is set, which the base avoids because it asks for a header
        // holder only when a header exists.
        return null;

    }

    /**
     * The list is held by reference and also becomes the items that are counted and bound.
     */
    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
        setItems(mediaList);
    }

    public List<MediaInfo> getMediaList() {
        return this.mediaList;
    }

    /**
     * Holds the horizontal story strip; its adapter is the storyAdapter current when the holder is
     * created.
     */
    protected class StoryViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView storyList;

        public StoryViewHolder(View itemView) {
            super(itemView);
            storyList = itemView.findViewById(R.id.recyclerViewStory);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            storyList.setLayoutManager(linearLayoutManager);

            storyList.setAdapter(storyAdapter);

        }
    }

    protected class UserInfoViewHolder extends RecyclerView.ViewHolder {
        final TextView mediaCountText;
        final TextView followedByText;
        final TextView followsText;
        final TextView biographyText;
        final TextView fullNameText;
        public final ImageView avatarImage;
        final LinearLayout followedByLayout;
        final LinearLayout followLayout;
        public final RelativeLayout addLayout;
        final TextView addText;
        final ImageView verifiedIcon;
        final TextView notNewText;
        public final ImageView loadingIcon;

        public UserInfoViewHolder(View v) {
            super(v);
            verifiedIcon = v.findViewById(R.id.imgVerified);
            notNewText = v.findViewById(R.id.txtNotNew);
            // Opens the media screen with type 1, using the header's user name both as the search
            // keyword and as the action bar title.
            notNewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewMediaActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("keyword", getHeader().getUserName());
                    intent.putExtra("actionbar_title", getHeader().getUserName());
                    activity.startActivity(intent);
                }
            });
            mediaCountText = v.findViewById(R.id.txtMediaCount);
            followedByText = v.findViewById(R.id.txtFollowed_by);
            followedByLayout = v.findViewById(R.id.llFollowBy);
            followedByLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FollowListActivity.class);
                    // Layout types 5 and 3 pass the header's insId as the user id, and every other
                    // type passes getUserId; the follows handler below uses the same rule with
                    // isFollowByList set to false.
                    if (getLayoutType() == 5 || getLayoutType() == 3) {
                        intent.putExtra("userID", getHeader().getInsId());
                    } else {
                        intent.putExtra("userID", getHeader().getUserId());
                    }
                    intent.putExtra("isFollowByList", true);
                    activity.startActivity(intent);
                }
            });
            followsText = v.findViewById(R.id.txtFollows);
            followLayout = v.findViewById(R.id.llFollow);
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FollowListActivity.class);
                    if (getLayoutType() == 5 || getLayoutType() == 3) {
                        intent.putExtra("userID", getHeader().getInsId());
                    } else {
                        intent.putExtra("userID", getHeader().getUserId());
                    }
                    intent.putExtra("isFollowByList", false);
                    activity.startActivity(intent);
                }
            });
            fullNameText = v.findViewById(R.id.txtFullName);
            biographyText = v.findViewById(R.id.txtBiography);

            addLayout = v.findViewById(R.id.rlAdd);
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the header's user id is empty, the same state in
                    // which binding shows the loading label. The listener is asked for the
                    // opposite of the current followed flag, and the icon started here keeps
                    // animating until the header is bound again.
                    if (!getHeader().getUserId().equals("")) {
                        if (insertListener != null) {
                            loadingIcon.setVisibility(View.VISIBLE);
                            loadingIcon.startAnimation(loadingAnimation);
                            insertListener.onInsertChanged(!getHeader().isFollowed());
                        }
                    }
                }
            });
            addText = v.findViewById(R.id.txtAdd);
            loadingIcon = v.findViewById(R.id.imgLoading);
            avatarImage = v.findViewById(R.id.img);
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.tip))
                            .setMessage("\u662f\u5426\u4e0b\u8f7d\u5934\u50cf\uFF1F")
                            .setNegativeButton(activity.getResources().getString(R.string.no), null)
                            .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (downloadListener != null) {
                                        // The file name is HashUtil.hash of the avatar URL, and
                                        // the URL itself is passed as the download source.
                                        downloadListener.onDownload(HashUtil.hash(getHeader().getAvatarUrl()),getHeader().getAvatarUrl());
                                    }
                                }
                            })
                            .show();
                }
            });
        }
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getLayoutType() == 4) {
            // The story layout binds nothing from the header object; it only refreshes the strip's
            // adapter.
            storyAdapter.notifyDataSetChanged();
        } else {
            ((UserInfoViewHolder) holder).mediaCountText.setText("" + getHeader().getMediaCount());
            ((UserInfoViewHolder) holder).followedByText.setText("" + getHeader().getFollowerCount());
            ((UserInfoViewHolder) holder).followsText.setText("" + getHeader().getFollowingCount());
            ((UserInfoViewHolder) holder).fullNameText.setText(getHeader().getFullName());
            // An empty biography hides its view so it takes no space; getBiography must not return
            // null here.
            if (getHeader().getBiography().equals("")) {
                ((UserInfoViewHolder) holder).biographyText.setVisibility(View.GONE);
            } else {
                ((UserInfoViewHolder) holder).biographyText.setVisibility(View.VISIBLE);
                ((UserInfoViewHolder) holder).biographyText.setText(getHeader().getBiography());
            }
            // An empty user id shows the loading label on the primary background and skips the
            // layout-specific branches below, leaving notNewText as it was.
            if (getHeader().getUserId().equals("")) {
                ((UserInfoViewHolder) holder).addText.setText(activity.getString(R.string.loading));
                ((UserInfoViewHolder) holder).addLayout.setBackgroundResource(R.drawable.btn_bg_primary);
            } else if (getLayoutType() == 3) {
                if (TextUtils.isEmpty(getHeader().getUserId())) {
                    ((UserInfoViewHolder) holder).notNewText.setVisibility(View.GONE);
                } else {
                    ((UserInfoViewHolder) holder).notNewText.setVisibility(View.VISIBLE);
                }
                // In layout type 3 the button reads remove or add, with the warning background
                // when the user is already followed.
                if (getHeader().isFollowed()) {
                    ((UserInfoViewHolder) holder).addText.setText(activity.getString(R.string.list_item_inser_remove));
                    ((UserInfoViewHolder) holder).addLayout.setBackgroundResource(R.drawable.btn_warn);
                } else {
                    ((UserInfoViewHolder) holder).addText.setText(activity.getString(R.string.list_item_inser_add));
                    ((UserInfoViewHolder) holder).addLayout.setBackgroundResource(R.drawable.btn_bg_primary);
                }
            } else if (getLayoutType() == 1) {
                ((UserInfoViewHolder) holder).notNewText.setVisibility(View.GONE);
                // Layout type 1 hides notNewText and uses the follow and unfollow labels, again
                // with the warning background for a followed user; other layout types leave the
                // button as it was. After every branch, the loading icon is stopped and made
                // invisible.
                if (getHeader().isFollowed()) {
                    ((UserInfoViewHolder) holder).addText.setText(activity.getString(R.string.unfollow));
                    ((UserInfoViewHolder) holder).addLayout.setBackgroundResource(R.drawable.btn_warn);
                } else {
                    ((UserInfoViewHolder) holder).addText.setText(activity.getString(R.string.follow));
                    ((UserInfoViewHolder) holder).addLayout.setBackgroundResource(R.drawable.btn_bg_primary);
                }
            }
            ((UserInfoViewHolder) holder).loadingIcon.clearAnimation();
            ((UserInfoViewHolder) holder).loadingIcon.setVisibility(View.INVISIBLE);
            if (getHeader().getIsVerified() == 1) {
                ((UserInfoViewHolder) holder).verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                ((UserInfoViewHolder) holder).verifiedIcon.setVisibility(View.GONE);
            }
            // Glide loads through the application context, center-crops the avatar and shows the
            // default avatar if loading fails.
            Glide.with(activity.getApplicationContext())
                    .load(getHeader().getAvatarUrl())
                    .centerCrop()
                    .error(R.mipmap.default_avatar)
                    .into(((UserInfoViewHolder) holder).avatarImage);
        }
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }


    public StoryAdapter getStoryAdapter() {
        return storyAdapter;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    public HashMap<String, MediaInfo> getMediaMap() {
        return mediaMap;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLoadMoreThreshold(int loadMoreThreshold) {
        this.loadMoreThreshold = loadMoreThreshold;
    }

    public int getLoadMoreThreshold() {
        return loadMoreThreshold;
    }

}
