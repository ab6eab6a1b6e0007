/*
 * Binds a list of MediaInfo records into RecyclerView rows and routes taps on those rows.
 * bindItemViewHolder fills each row from one record: counts, owner line, selection checkbox, an ad
 * container and an image pager whose height follows the media's aspect ratio. MediaViewHolder
 * wires every click, and handleItemClick and the listeners dispatch on the item type: 1 opens the
 * link URL, 2 and 3 go to the trade handler, 5 also reports an ad click, and the other types open
 * media screens. Selections live in the inherited mediaMap, keyed by the hash of each item's URL,
 * and one static owner-name height, measured once, feeds later row heights. ItemsProvider support
 * comes from getListItem, listItemSize and the holder's setActive and deactivate, which forward to
 * the row's ImagePagerController.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.AdLoader;
import com.cyleto.instagramdownloader.control.CommentsLauncher;
import com.cyleto.instagramdownloader.control.AlibcTradeHandler;
import com.cyleto.instagramdownloader.control.LikeController;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.control.WebViewLauncher;
import com.cyleto.instagramdownloader.interfaces.OnItemMoreClickListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.view.ImagePagerController;
import com.snmi.sdk.InfoAd;

import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 列表适配器 2
 */
public class MediaListAdapter2 extends MediaInfoAdapter implements ItemsProvider {

    /**
     * Static, so it is shared by every adapter instance. Once any row's owner text has been
     * measured, no later bind in any instance adds another measuring listener.
     */
    private static boolean ownerHeightMeasured = false;
    /**
     * Fallback owner-row height in pixels, added to sized rows until the first measurement
     * replaces it.
     */
    private static int ownerNameHeight = 100;
    private RecyclerView recyclerView;
    /**
     * Stays -1 until the constructor reads the display width. The explicit row sizing in
     * bindItemViewHolder only runs while it is positive.
     */
    private int screenWidth = -1;

    /**
     * The RecyclerView is kept so getListItem can look up live holders by position. The width is
     * read once here, so a later rotation does not change it for this adapter.
     */
    public MediaListAdapter2(BaseActivity activity, RecyclerView recyclerView, List<MediaInfo> mediaInfoList, OnEventListener listener, OnItemMoreClickListener clickListener) {
        super(activity);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.eventListener = listener;
        this.moreClickListener = clickListener;
        setItems(mediaInfoList);
    }

    /**
     * Returns null when no holder is laid out at that adapter position, which is the case for
     * off-screen rows. It also returns null for any holder that does not implement ListItem, so
     * callers must handle null.
     */
    @Override
    public ListItem getListItem(int i) {
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(i);
        return holder instanceof ListItem ? (ListItem) holder : null;
    }

    /**
     * Hands the current list back through setItems, then asks every row to rebind.
     */
    public void resetItems() {
        setItems(getItems());
        notifyDataSetChanged();
    }

    /**
     * Only appends to the list and sends no notify call, so the new row appears only after the
     * caller notifies the adapter.
     */
    public void addMedia(MediaInfo mediaInfo) {
        getItems().add(mediaInfo);
    }

    /**
     * The view is inflated against the parent so it gets its layout params, but it is not
     * attached, because RecyclerView attaches it itself. Every row built here is a
     * MediaViewHolder, which is what the casts in bindItemViewHolder rely on.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media, parent, false);
        return new MediaViewHolder(itemView);
    }

    /**
     * Each row is fully reset on bind, because recycled holders keep the visibility and content of
     * their previous item. Every branch therefore sets both the shown and the hidden state.
     */
    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The checked state comes from mediaMap, under the same URL-hash key that handleItemClick
        // writes. A recycled row therefore shows the selection of its new item, not its old one.
        if (this.isSelectMode()) {
            ((MediaViewHolder) holder).selectCheckBox.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).selectCheckBox.setChecked(this.mediaMap.containsKey(HashUtil.hash(this.getItem(position).getUrl())));
        } else {
            ((MediaViewHolder) holder).selectCheckBox.setVisibility(View.GONE);
        }

        // Only the exact type name "GraphImage" hides the camera icon. Every other type name,
        // known or not, shows it.
        if (this.getItem(position).getTypeName().equals("GraphImage")) {
            ((MediaViewHolder) holder).cameraIcon.setVisibility(View.GONE);
        } else {
            ((MediaViewHolder) holder).cameraIcon.setVisibility(View.VISIBLE);
            if (this.getItem(position).getTypeName().equals("GraphVideo")) {

            } else if (this.getItem(position).getTypeName().equals("GraphSidecar")) {

            }
        }

        // A negative like count hides both the icon and the text. Zero is still shown, formatted
        // through the string resource.
        if (this.getItem(position).getLikesCount() < 0) {
            ((MediaViewHolder) holder).likeIcon.setVisibility(View.GONE);
            ((MediaViewHolder) holder).likesCountText.setVisibility(View.GONE);
        } else {
            ((MediaViewHolder) holder).likesCountText.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).likeIcon.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).likesCountText.setText(String.format(this.activity.getResources().getString(R.string.list_item_media_likescount), this.getItem(position).getLikesCount()));
        }
        // The same negative-means-hidden rule as the likes, applied to the comment count text
        // alone.
        if (this.getItem(position).getCommentsCount() < 0) {
            ((MediaViewHolder) holder).commentsCountText.setVisibility(View.GONE);
        } else {
            ((MediaViewHolder) holder).commentsCountText.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).commentsCountText.setText(String.format(this.activity.getResources().getString(R.string.list_item_media_commentscount), this.getItem(position).getCommentsCount()));
        }
        // Hidden if either side is negative. Zero sizes still print, for example "0 x 0" in
        // whatever form the dimensions format resource gives.
        if (this.getItem(position).getWidth() < 0 || this.getItem(position).getHeight() < 0) {
            ((MediaViewHolder) holder).dimensionsText.setVisibility(View.GONE);
        } else {
            ((MediaViewHolder) holder).dimensionsText.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).dimensionsText.setText(String.format(this.activity.getResources().getString(R.string.list_item_media_dimensions), this.getItem(position).getWidth(), this.getItem(position).getHeight()));
        }

        // Layout types 2 and 6 always show a name: the user name, or the view_author string when
        // it is null or empty. The avatar is left as it is in this branch.
        if (this.getLayoutType() == 2 || this.getLayoutType() == 6) {
            ((MediaViewHolder) holder).ownerNameText.setVisibility(View.VISIBLE);
            // The null check comes first, so equals is never called on a null user name.
            if (this.getItem(position).getUserName() == null || this.getItem(position).getUserName().equals("")) {
                ((MediaViewHolder) holder).ownerNameText.setText(R.string.view_author);
            } else {
                ((MediaViewHolder) holder).ownerNameText.setText(this.getItem(position).getUserName());
            }
        } else if (this.getItem(position).getOwnerName() == null || this.getItem(position).getOwnerName().equals("")) {
            ((MediaViewHolder) holder).ownerNameText.setVisibility(View.INVISIBLE);
            ((MediaViewHolder) holder).avatarImage.setVisibility(View.GONE);
        } else {
            ((MediaViewHolder) holder).ownerNameText.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).avatarImage.setVisibility(View.VISIBLE);
            // Glide loads the profile picture through the application context, crops it to fill
            // the circle, and shows the launcher icon if the load fails.
            Glide.with(this.activity.getApplicationContext()).load(this.getItem(position).getOwnerProfilePicUrl()).centerCrop().error(R.mipmap.ic_launcher).into(((MediaViewHolder) holder).avatarImage);
            // The ShowNickName preference, true by default, picks the owner name. When it is
            // false, the user name is shown in the same place.
            if (PrefUtil.getBoolean2(this.activity, "ShowNickName", true)) {
                ((MediaViewHolder) holder).ownerNameText.setText(this.getItem(position).getOwnerName());
            } else {
                ((MediaViewHolder) holder).ownerNameText.setText(this.getItem(position).getUserName());
            }
        }
        // Only layout type 4 reflects the item's liked flag. Every other layout shows a fixed
        // neutral icon, which matches the like button doing a real like only in that layout.
        if (this.getLayoutType() == 4) {
            ((MediaViewHolder) holder).likeButton.setImageResource(this.getItem(position).isLiked() ? R.mipmap.like : R.mipmap.unlike);
        } else {
            ((MediaViewHolder) holder).likeButton.setImageResource(R.mipmap.likeununknown);
        }
        ((MediaViewHolder) holder).captionText.setText(this.getItem(position).getCaption());
        ((MediaViewHolder) holder).dateText.setText(this.getItem(position).getDate());
        // Measures the owner name height from the first row that gets laid out. Rows bound before
        // that layout use the 100 pixel default. Several rows bound before the first layout pass
        // each add a listener, and the last one to run sets the stored value.
        if (!ownerHeightMeasured) {
            ((MediaViewHolder) holder).ownerNameText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // The listener removes itself first, so it runs once per registration.
                @Override
                public void onGlobalLayout() {
                    // API 16 added removeOnGlobalLayoutListener. Older versions only offer the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((MediaViewHolder) holder).ownerNameText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        ((MediaViewHolder) holder).ownerNameText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // The height is stored before the flag is set. A row bound after this point
                    // uses the measured value for its flipper height.
                    ownerNameHeight = ((MediaViewHolder) holder).ownerNameText.getHeight();
                    ownerHeightMeasured = true;
                    Logger.log("txtOwnerName>>>" + ((MediaViewHolder) holder).ownerNameText.getHeight());
                }
            });
        }
        // Any positive item type shows its label as a tag. Type 0 and negative types hide it.
        if (this.getItem(position).getItemType() > 0) {
            ((MediaViewHolder) holder).tgText.setVisibility(View.VISIBLE);
            ((MediaViewHolder) holder).tgText.setText(this.getItem(position).getLabel());
        } else {
            ((MediaViewHolder) holder).tgText.setVisibility(View.GONE);
        }
        // Types 5, 6 and 7 show the container, type 4 leaves it shown or hidden, and all other
        // types hide it. An ad that a recycled row showed before is taken out first.
        ((MediaViewHolder) holder).containerLayout.removeAllViews();
        if (this.getItem(position).getItemType() == 4) {

        } else if (getItem(position).getItemType() == 5) {
            ((MediaViewHolder) holder).containerLayout.setVisibility(View.VISIBLE);
            // The info ad entry is looked up in the application by the hash of the item's URL. A
            // null result just leaves the container empty.
            InfoAd.InfoItem infoItem = ((MainApplication) this.activity.getApplicationContext()).getInfoItem(HashUtil.hash(getItem(position).getUrl()));
            if (infoItem != null) {
                // The log prints flag b, the same flag that guards the call below.
                Logger.log("isDisplayed =========== " + infoItem.b);
                // a() is skipped once flag b is true, and this code sets b right after calling
                // a(). Rebinding the same item therefore does not call it again, as long as
                // nothing else clears the flag.
                if (!infoItem.b) {
                    infoItem.a();
                    infoItem.b = true;
                }

            }
        } else if (getItem(position).getItemType() == 6 || getItem(position).getItemType() == 7) {
            ((MediaViewHolder) holder).containerLayout.setVisibility(View.VISIBLE);
            // Ad views are looked up by the hash of the item's id, not its URL as for type 5, so
            // the two ad kinds are stored under different keys.
            NativeExpressADView nativeExpressADView = ((MainApplication) this.activity.getApplicationContext()).getAdView(HashUtil.hash(getItem(position).getId()));
            // Logs the looked-up ad view, which may be null when no ad view is stored for this id.
            Logger.log("getNativeExpressADView>>>>>>>>>>" + nativeExpressADView);
            // A null ad view leaves the container visible but empty.
            if (null != nativeExpressADView) {
                // A view can have only one parent, and the same ad view may still sit in a row
                // that was recycled for another item. It is detached from there first, because
                // adding an attached view throws.
                if (nativeExpressADView.getParent() != null) {
                    ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
                }
                // The ad fills the container and is centred in it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                nativeExpressADView.setLayoutParams(params);
                ((MediaViewHolder) holder).containerLayout.addView(nativeExpressADView);
                // render is called after the view is in the container, and again on every bind of
                // this item.
                nativeExpressADView.render();
            }
        } else {
            ((MediaViewHolder) holder).containerLayout.setVisibility(View.GONE);
        }
        ((MediaViewHolder) holder).flipperController.bindMedia(this.getItem(position).getItems(), position);
        // Sizing needs a known screen width and positive media sides. Zero or negative sides fall
        // through to wrap_content, which also avoids dividing by zero.
        if (this.screenWidth > 0 && this.getItem(position).getHeight() > 0 && this.getItem(position).getWidth() > 0) {
            // The height keeps the media's aspect ratio at full screen width, computed in double
            // before truncation. For example, width 800, height 600 and screen width 1080 give 600
            // / 800 * 1080 = 810.
            int h = (int) (1.0d * this.getItem(position).getHeight() / this.getItem(position).getWidth() * this.screenWidth);
            // With owner info, the owner row height is added, so the 810 example becomes 910 while
            // the default of 100 is still in use.
            if (this.getItem(position).hasOwnerInfo()) {
                h += ownerNameHeight;
            }
            // The BELOW rule added next keeps the flipper under the owner row.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            llp.width = this.screenWidth;
            llp.height = h;
            llp.addRule(RelativeLayout.BELOW, ((MediaViewHolder) holder).ownerLayout.getId());
            ((MediaViewHolder) holder).viewFlipper.setLayoutParams(llp);
        } else {
            // Unknown size: the flipper wraps its pages as inflated, not a recycled row's height.
            ViewGroup.LayoutParams llp = ((MediaViewHolder) holder).viewFlipper.getLayoutParams();
            // Only the height is reset here. The width keeps whatever value the layout params
            // already have.
            llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((MediaViewHolder) holder).viewFlipper.setLayoutParams(llp);
        }
    }

    /**
     * Implements ListItem so the visibility tracker can activate or deactivate a row's pager. All
     * click routing is set up once here and reads the current item through getAdapterPosition when
     * the click happens.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder implements ListItem {
        /**
         * Every view field is found once in the constructor and reused on each bind.
         */
        private final TextView captionText;
        private final CircleImageView avatarImage;
        private final CheckBox selectCheckBox;
        private final TextView dateText;
        private final TextView ownerNameText;
        private final RelativeLayout containerLayout;
        private final TextView dimensionsText;
        private final TextView tgText;
        private final ImageView likeIcon;
        private final TextView commentsCountText;
        private final ImageView moreButton;
        private final TextView likesCountText;
        private final ImageView cameraIcon;
        private final ImageView likeButton;
        private final LinearLayout ownerLayout;
        /**
         * Passed to ImagePagerController, which builds and drives the pages. bindItemViewHolder
         * resizes this view directly.
         */
        private final View viewFlipper;
        private final ImagePagerController flipperController;
        private final ImageView commentButton;
        /**
         * Set to the same view that super stores.
         */
        private View itemView;

        /**
         * Listeners are created once per holder, not per bind. They must never capture a bind
         * position, only read getAdapterPosition when fired.
         */
        public MediaViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // A tap on the row background opens the pager page currently shown, so detail views
            // start at that child.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaViewHolder.this.handleItemClick(MediaViewHolder.this.flipperController.getViewFlipper().getCurPosition());
                }
            });
            // Outside select mode, a long press tells the event listener, which is the hook for
            // entering select mode. In select mode it does nothing.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!MediaListAdapter2.this.isSelectMode() && MediaListAdapter2.this.eventListener != null) {
                        MediaListAdapter2.this.eventListener.onEvent();
                    }
                    // Returns false, so the long press is not marked as consumed.
                    return false;
                }
            });
            // Ad views are added to this container and removed again on each bind.
            this.containerLayout = itemView.findViewById(R.id.rlContainer);
            this.likesCountText = itemView.findViewById(R.id.txtLikesCount);
            this.tgText = itemView.findViewById(R.id.txtTG);
            this.ownerLayout = itemView.findViewById(R.id.llOwer);
            this.avatarImage = itemView.findViewById(R.id.imgAvatar);
            this.ownerNameText = itemView.findViewById(R.id.txtOwnerName);
            // A tap on the owner row dispatches on item type. Types 4 and 5 do nothing here. Types
            // 0, 6, 7 and any others open a profile or media screen that depends on the layout
            // type.
            this.ownerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 1 to 3 follow the item's link URL: 1 in a web view, 2 and 3 through
                    // the trade handler, differing only in the boolean passed.
                    if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 1) {
                        WebViewLauncher.openUrl(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl());
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 2) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), true);
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 3) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), false);
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() != 4
                            && MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() != 5) {
                        // Layout 5 opens the type 3 screen, keyed by owner name and marked as
                        // already followed.
                        if (MediaListAdapter2.this.getLayoutType() == 5) {
                            Intent intent = new Intent(MediaListAdapter2.this.activity, ViewMediaActivity.class);
                            intent.putExtra("type", 3);
                            intent.putExtra("keyword", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getOwnerName());
                            // The owner id is parsed as an int. Any failure, such as null or
                            // non-digits, sends -1 instead.
                            try {
                                intent.putExtra("wpuserID", Integer.parseInt(MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getOwnerId()));
                            } catch (Exception e) {
                                intent.putExtra("wpuserID", -1);
                            }
                            intent.putExtra("hadFollowed", true);
                            intent.putExtra("actionbar_title", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getOwnerName());
                            MediaListAdapter2.this.activity.startActivity(intent);
                        } else if (MediaListAdapter2.this.getLayoutType() == 4) {
                            Intent intent = new Intent(MediaListAdapter2.this.activity, ViewMediaActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("keyword", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getUserName());
                            intent.putExtra("actionbar_title", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getUserName());
                            MediaListAdapter2.this.activity.startActivity(intent);
                        } else if (MediaListAdapter2.this.getLayoutType() == 2 || MediaListAdapter2.this.getLayoutType() == 6) {
                            Intent intent = new Intent(MediaListAdapter2.this.activity, ViewMediaActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("keyword", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getUserName());
                            intent.putExtra("insUserName", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getOwnerId());
                            intent.putExtra("mediaCode", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getCode());
                            intent.putExtra("actionbar_title", MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getUserName());
                            MediaListAdapter2.this.activity.startActivity(intent);
                        }
                    }
                }
            });
            // A tap on the comment count follows the link for types 1 to 3. Every other type, ad
            // types included, opens the comments for the item's code and id.
            this.commentsCountText = itemView.findViewById(R.id.txtCommentsCount);
            this.commentsCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 1) {
                        WebViewLauncher.openUrl(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl());
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 2) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), true);
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 3) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), false);
                    } else {
                        CommentsLauncher.openComments(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getCode(), MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getId());
                    }
                }
            });
            // dimensionsText, captionText, dateText and likeIcon need no listeners, since
            // bindItemViewHolder only sets their text and visibility.
            this.dimensionsText = itemView.findViewById(R.id.txtDimensions);
            this.captionText = itemView.findViewById(R.id.txtCaption);
            this.dateText = itemView.findViewById(R.id.txtDate);
            this.likeIcon = itemView.findViewById(R.id.imgLikeSmall);
            this.moreButton = itemView.findViewById(R.id.imgMore);
            // The popup menu is built fresh on each tap from the current item's state.
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(MediaListAdapter2.this.activity, v);
                    // The video flag is checked before the item type, so a video item gets the
                    // video menu even when its type is an ad type.
                    if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getIsVideo() == 1) {
                        popupMenu.inflate(R.menu.menu_pop_media_list_video);
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 4
                            || MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 5
                            || MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 6
                            || MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 7) {
                        // Ad types 4 to 7 get the ad menu.
                        popupMenu.inflate(R.menu.menu_pop_media_list_ad);
                    } else {
                        popupMenu.inflate(R.menu.menu_pop_media_list_img);
                        // The print entry stays in the image menu but is shown only while
                        // PrintHelper reports that printing is enabled.
                        MenuItem menuPrint = popupMenu.getMenu().findItem(R.id.action_print);
                        if (PrintHelper.isPrintEnabled(MediaListAdapter2.this.activity)) {
                            menuPrint.setVisible(true);
                        } else {
                            menuPrint.setVisible(false);
                        }
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every path returns false, so the click is never reported as handled.
                            // The popup closes on its own after a selection.
                            switch (item.getItemId()) {
                                case R.id.action_dont_show_ad:
                                    // Shows the tip about hiding ads. Nothing is passed to the
                                    // more-click listener.
                                    AdLoader.showAdHideTip(MediaListAdapter2.this.activity);
                                    break;
                                case R.id.action_download:
                                    if (MediaListAdapter2.this.moreClickListener != null) {
                                        // Positions sent to the listener are list indexes: one
                                        // less than the adapter position when a header occupies
                                        // slot 0. For example, adapter position 3 with a header
                                        // sends 2.
                                        MediaListAdapter2.this.moreClickListener.onItemMoreClick(OnItemMoreClickListener.ClickType.DOWNLOAD, MediaListAdapter2.this.hasHeader() ? MediaViewHolder.this.getAdapterPosition() - 1 : MediaViewHolder.this.getAdapterPosition());
                                    }
                                    return false;
                                case R.id.action_print:
                                    if (MediaListAdapter2.this.moreClickListener != null) {
                                        // Same index rule as download. This entry exists only in
                                        // the image menu, and only while printing is enabled.
                                        MediaListAdapter2.this.moreClickListener.onItemMoreClick(OnItemMoreClickListener.ClickType.PRINT, MediaListAdapter2.this.hasHeader() ? MediaViewHolder.this.getAdapterPosition() - 1 : MediaViewHolder.this.getAdapterPosition());
                                    }
                                    return false;
                                case R.id.action_share:
                                    if (MediaListAdapter2.this.moreClickListener != null) {
                                        // Same index rule, with the SHARE click type.
                                        MediaListAdapter2.this.moreClickListener.onItemMoreClick(OnItemMoreClickListener.ClickType.SHARE, MediaListAdapter2.this.hasHeader() ? MediaViewHolder.this.getAdapterPosition() - 1 : MediaViewHolder.this.getAdapterPosition());
                                    }
                                    return false;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
            this.cameraIcon = itemView.findViewById(R.id.imgCamera);
            this.selectCheckBox = itemView.findViewById(R.id.checkboxSelect);
            // The like button follows the link for types 1 to 3. Otherwise, it likes or unlikes in
            // layout 4 and opens comments in every other layout.
            this.likeButton = itemView.findViewById(R.id.imgLike);
            this.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 1) {
                        WebViewLauncher.openUrl(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl());
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 2) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), true);
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 3) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), false);
                    } else {
                        if (MediaListAdapter2.this.getLayoutType() == 4) {

                            // The callback gets back the request code as a string and parses it
                            // into a list index. It then flips that item's liked flag and rebinds
                            // every row so the icon follows. A failure changes nothing.
                            LikeController likeController = new LikeController(MediaListAdapter2.this.activity, new LikeController.LikeListener() {
                                @Override
                                public void onSuccess(String requestCode) {
                                    MediaInfo liked = MediaListAdapter2.this.getItems().get(Integer.parseInt(requestCode));
                                    liked.setLiked(!liked.isLiked());
                                    MediaListAdapter2.this.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(String requestCode) {
                                }
                            }, null);

                            // The request code is the list index, with one subtracted when there
                            // is a header, so onSuccess can find the item again.
                            likeController.setRequestCode(MediaListAdapter2.this.hasHeader() ? MediaViewHolder.this.getAdapterPosition() - 1 : MediaViewHolder.this.getAdapterPosition());
                            // The requested state is the opposite of the current liked flag. The
                            // token is read from preferences under Csrftoken, with an empty
                            // default when nothing is stored.
                            likeController.likeMedia(MediaListAdapter2.this.getItems(), MediaListAdapter2.this.hasHeader() ? MediaViewHolder.this.getAdapterPosition() - 1 : MediaViewHolder.this.getAdapterPosition(), PrefUtil.getString(MediaListAdapter2.this.activity, "Csrftoken", ""), !MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).isLiked());
                        } else {
                            CommentsLauncher.openComments(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getCode(), MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getId());
                        }
                    }
                }
            });
            // The comment button uses the same routing as the comment count text.
            this.commentButton = itemView.findViewById(R.id.imgComment);
            this.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 1) {
                        WebViewLauncher.openUrl(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl());
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 2) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), true);
                    } else if (MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getItemType() == 3) {
                        AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getLinkUrl(), false);
                    } else {
                        CommentsLauncher.openComments(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getCode(), MediaListAdapter2.this.getItem(MediaViewHolder.this.getAdapterPosition()).getId());
                    }
                }
            });
            this.viewFlipper = itemView.findViewById(R.id.viewFipper);
            // The controller owns the pager in this row. Scrolling inside it is turned off, and
            // the flipper is set to pass touch events to its parent.
            this.flipperController = new ImagePagerController(MediaListAdapter2.this.activity, this.viewFlipper);
            this.flipperController.setScrollEnabled(false);
            this.flipperController.getViewFlipper().setPassTouchEventToParent(true);
            this.flipperController.setLastPageListener(new ImagePagerController.LastPageListener() {
                @Override
                public void onLastPageSwipe() {

                }
            });
            this.flipperController.setFirstPageListener(new ImagePagerController.FirstPageListener() {
                @Override
                public void onFirstPageSwipe() {
                }
            });
            // A tap on a page goes through handleItemClick with that page's index, the same path
            // as a tap on the row.
            this.flipperController.setTapListener(new ImagePagerController.TapListener() {
                @Override
                public void onTap(int position) {
                    MediaViewHolder.this.handleItemClick(position);
                }
            });
            this.flipperController.setLongPressListener(new ImagePagerController.LongPressListener() {
                @Override
                public void onLongPressed() {

                }
            });
        }

        /**
         * pos is the pager child index and is used only when opening the detail screen. The item
         * itself is always taken from the holder's current adapter position.
         */
        private void handleItemClick(int pos) {
            // In select mode a tap only toggles the selection. The checkbox and mediaMap are
            // updated together under the hash of the item's URL, so two items with the same URL
            // share one entry.
            if (MediaListAdapter2.this.isSelectMode()) {
                this.selectCheckBox.setChecked(!this.selectCheckBox.isChecked());
                if (this.selectCheckBox.isChecked()) {
                    MediaListAdapter2.this.mediaMap.put(HashUtil.hash(MediaListAdapter2.this.getItem(getAdapterPosition()).getUrl()), MediaListAdapter2.this.getItem(getAdapterPosition()));
                } else {
                    MediaListAdapter2.this.mediaMap.remove(HashUtil.hash(MediaListAdapter2.this.getItem(getAdapterPosition()).getUrl()));
                }
                // The action listener gets the new checked state and the raw adapter position,
                // with no header adjustment, unlike the more-menu and detail paths.
                if (MediaListAdapter2.this.actionListener != null) {
                    MediaListAdapter2.this.actionListener.onStateChanged(this.selectCheckBox.isChecked(), getAdapterPosition());
                }
            } else if (MediaListAdapter2.this.getItem(getAdapterPosition()).getItemType() == 1) {
                WebViewLauncher.openUrl(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(getAdapterPosition()).getLinkUrl());
            } else if (MediaListAdapter2.this.getItem(getAdapterPosition()).getItemType() == 5) {
                InfoAd.InfoItem infoItem = ((MainApplication) MediaListAdapter2.this.activity.getApplicationContext()).getInfoItem(HashUtil.hash(MediaListAdapter2.this.getItem(getAdapterPosition()).getUrl()));
                if (infoItem != null) {
                    // The log prints flag a, the one that guards b() below.
                    Logger.log("isClicked =========== " + infoItem.a);
                    if (!infoItem.a) {
                        infoItem.b();
                        infoItem.a = true;
                    }
                }
                WebViewLauncher.openUrl(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(getAdapterPosition()).getLinkUrl());
            } else if (MediaListAdapter2.this.getItem(getAdapterPosition()).getItemType() == 2) {
                AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(getAdapterPosition()).getLinkUrl(), true);
            } else if (MediaListAdapter2.this.getItem(getAdapterPosition()).getItemType() == 3) {
                AlibcTradeHandler.openTaobaoDetail(MediaListAdapter2.this.activity, MediaListAdapter2.this.getItem(getAdapterPosition()).getLinkUrl(), false);
            } else {
                // The default branch covers types 0, 4, 6, 7 and any others. The whole list is
                // stored in the application before the activity starts, because the intent carries
                // only positions into it.
                Intent intent = new Intent();
                ((MainApplication) MediaListAdapter2.this.activity.getApplicationContext()).setMediaList(MediaListAdapter2.this.getItems());
                intent.putExtra("isLocalFile", false);
                // theFirstPosition is a list index, adapter position minus one with a header.
                // theChildPosition is the pager page that was tapped or showing.
                intent.putExtra("theFirstPosition", MediaListAdapter2.this.hasHeader() ? getAdapterPosition() - 1 : getAdapterPosition());
                intent.putExtra("type", MediaListAdapter2.this.getLayoutType());
                intent.putExtra("theChildPosition", pos);
                intent.setClass(MediaListAdapter2.this.activity, ViewDetailViewpageActivity.class);
                MediaListAdapter2.this.activity.startActivity(intent);
            }
        }

        /**
         * The visibility tracker calls this when the row becomes active. The call is forwarded
         * unchanged to the pager controller.
         */
        @Override
        public void setActive(View view, int position) {
            flipperController.setActive(view, position);
        }

        /**
         * The counterpart of setActive, also forwarded to the pager controller.
         */
        @Override
        public void deactivate(View view, int position) {
            flipperController.deactivate(view, position);
        }
    }

    /**
     * Returns the adapter's item count, header included, so the tracker's positions match the
     * adapter positions that getListItem expects.
     */
    @Override
    public int listItemSize() {
        return getItemCount();
    }
}
