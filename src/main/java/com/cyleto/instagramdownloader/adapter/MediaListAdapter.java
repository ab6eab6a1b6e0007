/*
 * Binds a feed of online media mixed with link, shop and ad entries into square cells. The cell
 * size depends on the feedShowType preference, which gives two columns for value 4 and three
 * otherwise. Each item's itemType chooses how the cell is bound and what a tap does: types 1 to 3
 * open the item's link URL, 5 to 7 place ad content held by MainApplication, and the rest open a
 * swipeable detail screen. Selected items sit in mediaMap under the hash of their id. When a
 * header is present, adapter positions are one above list indexes, so every position passed out of
 * the adapter is lowered by one.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.AdLoader;
import com.cyleto.instagramdownloader.control.AlibcTradeHandler;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.control.WebViewLauncher;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.interfaces.OnItemMoreClickListener;
import com.cyleto.instagramdownloader.listener.CallbackHolder;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.snmi.sdk.InfoAd;

import java.util.List;

public class MediaListAdapter extends MediaInfoAdapter {

    /**
     * The screen width in pixels, read once in the constructor; each holder sizes its cell from
     * it.
     */
    private int screenWidth;
    /**
     * The refresh callback handed to MainApplication just before the detail pager opens.
     */
    private CallbackHolder listener;

    public MediaListAdapter(BaseActivity activity, List<MediaInfo> mediaInfoList, OnEventListener eventListener, OnItemMoreClickListener moreClickListener, CallbackHolder listener) {
        this(activity, mediaInfoList, eventListener, moreClickListener, listener, null);
    }

    public MediaListAdapter(BaseActivity activity, List<MediaInfo> mediaInfoList, OnEventListener eventListener, OnItemMoreClickListener moreClickListener, CallbackHolder listener, MediaDetail mediaDetail) {
        super(activity);

        this.activity = activity;
        this.eventListener = eventListener;
        this.moreClickListener = moreClickListener;
        this.listener = listener;

        // The list is set first and the header second. The five-argument constructor passes a null
        // mediaDetail here.
        setMediaList(mediaInfoList);
        setHeader(mediaDetail);

        // Holders are only created later by RecyclerView, so screenWidth is set before any holder
        // constructor reads it.
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;

    }

    public void setMediaDetail(MediaDetail mediaDetail) {
        setHeader(mediaDetail);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up rlContainer, img, imgMore, imgCamera, txtTG, txtDate, txtOwnerName
        // and checkboxSelect, so this layout must contain all of those ids.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_media, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // The selection key here is the hash of the item id, the same key the click handler
        // writes.
        if (isSelectMode()) {
            ((ListViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((ListViewHolder) holder).checkBox.setChecked(mediaMap.containsKey(HashUtil.hash(getItem(position).getId())));
        } else {
            ((ListViewHolder) holder).checkBox.setVisibility(View.GONE);
        }

        // GraphImage hides the small type icon, while GraphVideo and GraphSidecar get their own
        // icons. Any other type name leaves the icon visible with whatever image the view already
        // holds.
        if (getItem(position).getTypeName().equals("GraphImage")) {
            ((ListViewHolder) holder).cameraIcon.setVisibility(View.GONE);
        } else {
            ((ListViewHolder) holder).cameraIcon.setVisibility(View.VISIBLE);
            if (getItem(position).getTypeName().equals("GraphVideo")) {
                ((ListViewHolder) holder).cameraIcon.setImageResource(R.mipmap.camera_small);
            } else if (getItem(position).getTypeName().equals("GraphSidecar")) {
                ((ListViewHolder) holder).cameraIcon.setImageResource(R.mipmap.grid_album);
            }
        }

        // Any positive itemType shows the item's label; 0 or a negative value hides it.
        if (getItem(position).getItemType() > 0) {
            ((ListViewHolder) holder).typeLabel.setVisibility(View.VISIBLE);
            ((ListViewHolder) holder).typeLabel.setText(getItem(position).getLabel());
        } else {
            ((ListViewHolder) holder).typeLabel.setVisibility(View.GONE);
        }


        // An ad that a recycled cell showed before is taken out first.
        ((ListViewHolder) holder).container.removeAllViews();
        // Types 5, 6 and 7 show the container and fill it with ad content, type 4 leaves it as it
        // is, and any other type hides it.
        if (getItem(position).getItemType() == 4) {
            // type 4 leaves the container shown or hidden as it is
        } else if (getItem(position).getItemType() == 5) {
            ((ListViewHolder) holder).container.setVisibility(View.VISIBLE);

            // The info item is found in MainApplication by the hash of the item URL. a() runs only
            // while b is false, and b is then set to true, so rebinding the same cell calls it at
            // most once for that info item.
            InfoAd.InfoItem infoItem = ((MainApplication) activity.getApplicationContext()).getInfoItem(HashUtil.hash(getItem(position).getUrl()));
            if (infoItem != null) {
                Logger.log("isDisplayed =========== " + infoItem.b);
                if (!infoItem.b) {
                    infoItem.a();
                    infoItem.b = true;
                }
            }
        } else if (getItem(position).getItemType() == 6 || getItem(position).getItemType() == 7) {
            ((ListViewHolder) holder).container.setVisibility(View.VISIBLE);
            // The ad view is looked up by the hash of the item id. A view can have only one
            // parent, so it is first detached from any container it was shown in before; without
            // this step addView throws IllegalStateException.
            final NativeExpressADView ad = ((MainApplication) activity.getApplicationContext()).getAdView(HashUtil.hash(getItem(position).getId()));
            if (ad != null) {
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                // The ad fills the container and is centred in it, and render is called only after
                // it is attached.
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ad.setLayoutParams(rp);
                ((ListViewHolder) holder).container.addView(ad);
                ad.render();
            }
        } else {
            ((ListViewHolder) holder).container.setVisibility(View.GONE);
        }
        // Layout types 2 and 6 always show the user name, falling back to the view_author string
        // when the name is null or empty. Other layout types show a blank label when there is no
        // owner name. Otherwise the ShowNickName preference, which defaults to true, chooses
        // between the owner name and the user name.
        if (getLayoutType() == 2 || getLayoutType() == 6) {
            ((ListViewHolder) holder).ownerNameLabel.setVisibility(View.VISIBLE);

            if (getItem(position).getUserName() == null || getItem(position).getUserName().equals("")) {
                ((ListViewHolder) holder).ownerNameLabel.setText(R.string.view_author);
            } else {
                ((ListViewHolder) holder).ownerNameLabel.setText(getItem(position).getUserName());
            }
        } else {
            if (getItem(position).getOwnerName() == null || getItem(position).getOwnerName().equals("")) {
                ((ListViewHolder) holder).ownerNameLabel.setText("");
            } else {

                if (PrefUtil.getBoolean2(activity, "ShowNickName", true)) {
                    ((ListViewHolder) holder).ownerNameLabel.setText(getItem(position).getOwnerName());
                } else {
                    ((ListViewHolder) holder).ownerNameLabel.setText(getItem(position).getUserName());
                }
            }

        }

        ((ListViewHolder) holder).dateLabel.setText(getItem(position).getDate());

        // The transition name is made unique per position, for example profile7, and is only set
        // from API 21, where shared element transitions exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ((ListViewHolder) holder).thumbnail.setTransitionName("profile" + position);
        }

        // A thumbnail is loaded only when its URL starts with http, which covers both http and
        // https. The cell shows a gray placeholder while loading and the broken-image icon if the
        // load fails.
        if (!TextUtils.isEmpty(getItem(position).getThumbnailUrl())
                && getItem(position).getThumbnailUrl().startsWith("http")) {

            ImageLoader.displayWithCache(activity, getItem(position).getThumbnailUrl(),
                    ((ListViewHolder) holder).thumbnail,
                    new ColorDrawable(ContextCompat.getColor(activity, R.color.holo_gray_bright)),
                    ContextCompat.getDrawable(activity, R.mipmap.ic_broken),
                    null, -1, -1);
        }

    }

    /**
     * Like the grid holder, it wires its listeners once and reads the current item through
     * getAdapterPosition at click time.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        private final ImageView thumbnail;
        private final TextView dateLabel, ownerNameLabel;
        private final TextView typeLabel;
        private final ImageView cameraIcon, moreButton;

        public final CheckBox checkBox;

        public ListViewHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isSelectMode()) {
                        Logger.log("selectedMedia.put>>>" + getItem(getAdapterPosition()).getLinkUrl());
                        checkBox.setChecked(!checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            // Toggling in select mode keys mediaMap by the hash of the item id,
                            // which matches the lookup in bindItemViewHolder.
                            mediaMap.put(HashUtil.hash(getItem(getAdapterPosition()).getId()), getItem(getAdapterPosition()));
                        } else {
                            mediaMap.remove(HashUtil.hash(getItem(getAdapterPosition()).getId()));
                        }
                        if (actionListener != null) {
                            actionListener.onStateChanged(checkBox.isChecked(), getAdapterPosition());
                        }

                    } else {
                        // Types 1, 5, 2 and 3 each open their link URL and return, so only the
                        // other types reach the detail pager below.
                        if (getItem(getAdapterPosition()).getItemType() == 1) {
                            WebViewLauncher.openUrl(activity, getItem(getAdapterPosition()).getLinkUrl());
                            return;
                        } else if (getItem(getAdapterPosition()).getItemType() == 5) {
                            // On a tap, b() runs only while flag a is false, and a is then set, so
                            // it runs at most once per info item. The link opens either way.
                            InfoAd.InfoItem infoItem = ((MainApplication) activity.getApplicationContext()).getInfoItem(HashUtil.hash(getItem(getAdapterPosition()).getUrl()));
                            if (infoItem != null) {
                                if (!infoItem.a) {
                                    infoItem.b();
                                    infoItem.a = true;
                                }
                            }
                            WebViewLauncher.openUrl(activity, getItem(getAdapterPosition()).getLinkUrl());
                            return;
                        } else if (getItem(getAdapterPosition()).getItemType() == 2) {
                            // Types 2 and 3 call the same handler and differ only in the boolean
                            // argument, true for 2 and false for 3.
                            AlibcTradeHandler.openTaobaoDetail(activity, getItem(getAdapterPosition()).getLinkUrl(), true);
                            return;
                        } else if (getItem(getAdapterPosition()).getItemType() == 3) {
                            AlibcTradeHandler.openTaobaoDetail(activity, getItem(getAdapterPosition()).getLinkUrl(), false);
                            return;
                        }
                        // The whole item list and the refresh callback go through MainApplication,
                        // not through the intent. The start index has the header removed: with a
                        // header, adapter position 3 becomes list index 2.
                        Intent intent = new Intent();
                        ((MainApplication) activity.getApplicationContext()).setMediaList(getItems());
                        ((MainApplication) activity.getApplicationContext()).setRefreshListener(listener);
                        intent.putExtra("isLocalFile", false);
                        intent.putExtra("theFirstPosition", hasHeader() ? getAdapterPosition() - 1 : getAdapterPosition());
                        intent.putExtra("type", getLayoutType());
                        intent.setClass(activity, ViewDetailViewpageActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isSelectMode() && eventListener != null) {
                        eventListener.onEvent();
                    }
                    return false;
                }
            });

            container = v.findViewById(R.id.rlContainer);
            thumbnail = v.findViewById(R.id.img);
            moreButton = v.findViewById(R.id.imgMore);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu pop = new PopupMenu(activity, v);
                    // The checks run in order: a video item gets the video menu even if its
                    // itemType is an ad type. Types 4 to 7 get the ad menu, and every other item
                    // gets the image menu, whose print entry is shown only when
                    // PrintHelper.isPrintEnabled returns true.
                    if (getItem(getAdapterPosition()).getIsVideo() == 1) {
                        pop.inflate(R.menu.menu_pop_media_list_video);
                    } else if (getItem(getAdapterPosition()).getItemType() == 4
                            || getItem(getAdapterPosition()).getItemType() == 5
                            || getItem(getAdapterPosition()).getItemType() == 6
                            || getItem(getAdapterPosition()).getItemType() == 7) {
                        pop.inflate(R.menu.menu_pop_media_list_ad);
                    } else {
                        pop.inflate(R.menu.menu_pop_media_list_img);
                        MenuItem printMenu = pop.getMenu().findItem(R.id.action_print);
                        if (PrintHelper.isPrintEnabled(activity)) {
                            printMenu.setVisible(true);
                        } else {
                            printMenu.setVisible(false);
                        }
                    }


                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Share, print and download each pass the index with the header
                            // removed to moreClickListener and do nothing when it is null. The ad
                            // menu's entry calls AdLoader instead.
                            switch (item.getItemId()) {
                                case R.id.action_share:
                                    if (moreClickListener != null) {
                                        moreClickListener.onItemMoreClick(OnItemMoreClickListener.ClickType.SHARE, hasHeader() ? getAdapterPosition() - 1 : getAdapterPosition());
                                    }
                                    break;
                                case R.id.action_print:
                                    if (moreClickListener != null) {
                                        moreClickListener.onItemMoreClick(OnItemMoreClickListener.ClickType.PRINT, hasHeader() ? getAdapterPosition() - 1 : getAdapterPosition());
                                    }
                                    break;
                                case R.id.action_download:
                                    if (moreClickListener != null) {
                                        moreClickListener.onItemMoreClick(OnItemMoreClickListener.ClickType.DOWNLOAD, hasHeader() ? getAdapterPosition() - 1 : getAdapterPosition());
                                    }
                                    break;
                                case R.id.action_dont_show_ad:
                                    AdLoader.showAdHideTip(activity);
                                    break;

                            }

                            // Returning false marks the menu click as not consumed here.
                            return false;
                        }
                    });

                    pop.show();

                }
            });

            cameraIcon = v.findViewById(R.id.imgCamera);
            typeLabel = v.findViewById(R.id.txtTG);


            ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();


            // feed show type 4 uses two columns, otherwise three
            int widthParts = 3;
            // The preference is read when each holder is built, so a change takes effect only for
            // holders created afterwards.
            if (PrefUtil.getInt(activity, "feedShowType", 1) == 4) {
                widthParts = 2;
            }

            // On a screen 1080 px wide the thumbnail is 360 px square with three columns and 540
            // px with two. The container gets the same height and the full width.
            lp.height = screenWidth / widthParts;
            lp.width = screenWidth / widthParts;
            thumbnail.setLayoutParams(lp);

            ViewGroup.LayoutParams lp2 = container.getLayoutParams();
            lp2.height = screenWidth / widthParts;
            lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(lp2);


            checkBox = v.findViewById(R.id.checkboxSelect);
            dateLabel = v.findViewById(R.id.txtDate);
            ownerNameLabel = v.findViewById(R.id.txtOwnerName);
            // The owner label's click first checks itemType: types 1 to 3 open the link as a tap
            // does, and 4 and 5 do nothing. After that the layout type decides: 5, 4, and 2 or 6
            // each open ViewMediaActivity with different extras, and any other layout type does
            // nothing.
            ownerNameLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(getAdapterPosition()).getItemType() == 1) {
                        WebViewLauncher.openUrl(activity, getItem(getAdapterPosition()).getLinkUrl());
                    } else if (getItem(getAdapterPosition()).getItemType() == 2) {
                        AlibcTradeHandler.openTaobaoDetail(activity, getItem(getAdapterPosition()).getLinkUrl(), true);
                    } else if (getItem(getAdapterPosition()).getItemType() == 3) {
                        AlibcTradeHandler.openTaobaoDetail(activity, getItem(getAdapterPosition()).getLinkUrl(), false);
                    } else if (getItem(getAdapterPosition()).getItemType() == 4 || getItem(getAdapterPosition()).getItemType() == 5) {
                        // these items open no owner page
                    } else if (getLayoutType() == 5) {
                        Intent intent = new Intent(activity, ViewMediaActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("keyword", getItem(getAdapterPosition()).getOwnerName());
                        try {
                            // If the owner id is null or not a decimal integer, parseInt throws
                            // and wpuserID becomes -1.
                            intent.putExtra("wpuserID", Integer.parseInt(getItem(getAdapterPosition()).getOwnerId()));
                        } catch (Exception e) {
                            intent.putExtra("wpuserID", -1);
                        }
                        intent.putExtra("hadFollowed", true);
                        intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getOwnerName());
                        Logger.log("getItem(getAdapterPosition()).getOwnerName()>>>" + getItem(getAdapterPosition()).getOwnerName());
                        activity.startActivity(intent);
                    } else if (getLayoutType() == 4) {
                        Intent intent = new Intent(activity, ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", getItem(getAdapterPosition()).getUserName());
                        intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getUserName());
                        activity.startActivity(intent);
                    } else if (getLayoutType() == 2 || getLayoutType() == 6) {
                        // Layout types 2 and 6 also pass the owner id as insUserName and the media
                        // code.
                        Intent intent = new Intent(activity, ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", getItem(getAdapterPosition()).getUserName());
                            intent.putExtra("insUserName", getItem(getAdapterPosition()).getOwnerId());
                        intent.putExtra("mediaCode", getItem(getAdapterPosition()).getCode());
                        intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getUserName());
                        activity.startActivity(intent);
                    }
                }
            });
        }

    }
}
