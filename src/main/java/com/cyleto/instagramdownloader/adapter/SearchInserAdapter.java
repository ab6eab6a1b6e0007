/*
 * Binds MediaItem search results into rows whose add/remove button inserts into or deletes from
 * the Inser content provider table, keyed by user id. Saved state flows one way. Each bind queries
 * the provider, sets the button label and colour, and records the result with setSaved. The button
 * handler reads its own label to choose insert or delete, then calls notifyDataSetChanged, whose
 * rebind re-reads the provider. Row taps and the follow button open ViewMediaActivity with
 * different type extras. An optional OnInserChangeListener hears each add or remove along with the
 * avatar's drawable and window position.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaItem;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists user search results that can be saved to or removed from the local Inser table. MediaItem
 * fields: getUserName is the user name, getFullName the full name,
 * getUserId the user id, getAvatarUrl the avatar URL, getFollowerCount the follower count and getMediaCount the
 * media count. Bind, insert and the click intents must all read the same getters.
 */
public class SearchInserAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, String, MediaItem, Integer> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Footer states passed to setFooter. In this class only showLoadingFooter sets one, and it
     * uses TYPE_LOADING.
     */
    protected static final Integer TYPE_LOADING = 1;
    protected static final Integer TYPE_NO_MORE = 2;
    /**
     * The click handlers call startActivity on this context without adding FLAG_ACTIVITY_NEW_TASK,
     * so it is expected to be an Activity context.
     */
    public Context context;
    /**
     * Optional. When it is null, add and remove still change the provider, but nobody is notified.
     */
    private OnInserChangeListener listener;
    private DownloadMediaListener downloadListener;

    public interface OnInserChangeListener {
        /**
         * mode is 1 for an add and 2 for a remove. location holds the avatar's x and y in window
         * coordinates, and drawable is whatever the avatar shows at the moment of the tap.
         */
        void onInserChanged(int position, Drawable drawable, int[] location, int mode);
    }

    public SearchInserAdapter(Context context, List<MediaItem> items, DownloadMediaListener l) {
        this.context = context;
        this.downloadListener = l;
        //从外部动态加载items
        setItems(items);
    }

    @Override
    public String getSectionName(int position) {
        // Fast-scroll label, taken from the first character of the user name. A name such as
        // "mike" gives "m". An empty name at position 7 gives "7".
        return getItem(position).getUserName().length() > 0 ? getItem(position).getUserName().substring(0, 1) : String.valueOf(position);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, so the next line
        // supplies full width and wrap-content height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.list_footer_loading, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterHolder(view);
    }

    /**
     * Stores the state before showing the footer, so the footer binds with the loading tip and a
     * visible progress bar.
     */
    public void showLoadingFooter() {
        setFooter(TYPE_LOADING);
        showFooter();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_result_inser, parent, false);
        return new InserResultHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((InserResultHolder) holder).userNameView.setText(getItem(position).getUserName());
        ((InserResultHolder) holder).fullNameView.setText(getItem(position).getFullName());
        // TextUtils.isEmpty covers both null and "". Either one hides the type label with GONE and
        // frees its space.
        if (TextUtils.isEmpty(getItem(position).getTypeName())) {
            ((InserResultHolder) holder).typeView.setVisibility(View.GONE);
        } else {
            ((InserResultHolder) holder).typeView.setVisibility(View.VISIBLE);
            ((InserResultHolder) holder).typeView.setText(getItem(position).getTypeName());
        }
        ((InserResultHolder) holder).followerCountView.setText(String.format(context.getString(R.string.list_item_search_user_follower), getItem(position).getFollowerCount()));
        ((InserResultHolder) holder).mediaInfoView.setText(String.format(context.getString(R.string.list_item_search_inser_media_count), getItem(position).getMediaCount() + "",
                getItem(position).getLanguage()));
        // When logged out, the follow button is INVISIBLE rather than GONE, so the row keeps the
        // same layout in both states.
        if (!AccountHelper.isLoggedIn(context)) {
            ((InserResultHolder) holder).followButton.setVisibility(View.INVISIBLE);
        } else {
            ((InserResultHolder) holder).followButton.setVisibility(View.VISIBLE);
        }
        ImageLoader.display(context, getItem(position).getAvatarUrl(), ((InserResultHolder) holder).avatarView, -1, R.mipmap.default_avatar);
        // The verified badge shows only when getIsVerified is exactly 1.
        if (getItem(position).getIsVerified() == 1) {
            ((InserResultHolder) holder).verifiedView.setVisibility(View.VISIBLE);
        } else {
            ((InserResultHolder) holder).verifiedView.setVisibility(View.GONE);
        }

        // mark whether this user is already saved locally
        Cursor cursor = null;
        try {
            // The saved state is read from the provider on every bind, keyed by the getUserId user
            // id. This way it follows inserts and deletes made from the add button.
            cursor = context.getContentResolver().query(InserContract.CONTENT_URI,
                    new String[]{InserContract.COLUMN_ID},
                    InserContract.COLUMN_USER_ID + " = ?  ",
                    new String[]{(getItem(position).getUserId()) + ""}, "");
            // A null cursor leaves the label and the saved flag as they were before this bind.
            if (cursor != null) {
                // Any count above zero marks the user as saved, including when duplicate rows
                // exist. Zero rows gives the add label on the primary background.
                if (cursor.getCount() > 0) {
                    ((InserResultHolder) holder).addButton.setText(context.getString(R.string.list_item_inser_remove));
                    ((InserResultHolder) holder).addButton.setBackgroundResource(R.drawable.btn_warn);
                    // The saved flag mirrors the saved state and is sent as the hadFollowed
                    // extra when the row is opened.
                    getItem(position).setSaved(true);
                } else {
                    ((InserResultHolder) holder).addButton.setText(context.getString(R.string.list_item_inser_add));
                    ((InserResultHolder) holder).addButton.setBackgroundResource(R.drawable.btn_bg_primary);
                    getItem(position).setSaved(false);
                }
                cursor.close();
            }

        } finally {
            // Runs even if the query or the view updates throw, so the cursor is released on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A footer equal to neither constant skips both branches and leaves the recycled footer's
        // text and progress bar as they were.
        if (TYPE_LOADING == getFooter()) {
            ((FooterHolder) holder).tipView.setText(context.getText(R.string.loading));
            ((FooterHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else if (TYPE_NO_MORE == getFooter()) {
            ((FooterHolder) holder).tipView.setText(context.getText(R.string.no_more_data));
            ((FooterHolder) holder).progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The click handlers read this field when pressed, so setting it later takes effect on the
     * next tap.
     */
    public void setListener(OnInserChangeListener listener) {
        this.listener = listener;
    }

    private class InserResultHolder extends RecyclerView.ViewHolder {

        private final TextView userNameView;
        private final TextView fullNameView;
        private final TextView followerCountView;
        private final TextView mediaInfoView;
        private final TextView addButton;
        private final TextView followButton;
        private final CircleImageView avatarView;
        private final TextView typeView;
        private final ImageView verifiedView;

        /**
         * Every handler below looks up its item through getAdapterPosition at click time. It does
         * not capture the item at creation, because the holder is rebound to other rows as it is
         * recycled.
         */
        public InserResultHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewMediaActivity.class);

                    // Type 3 carries the user name, user id and saved flag. The follow button
                    // below sends type 1 with only the name and title.
                    intent.putExtra("type", 3);
                    intent.putExtra("keyword", getItem(getAdapterPosition()).getUserName());
                    intent.putExtra("wpuserID", getItem(getAdapterPosition()).getUserId());
                    intent.putExtra("hadFollowed", getItem(getAdapterPosition()).isSaved());
                    intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getFullName());

                    context.startActivity(intent);
                }
            });
            typeView = view.findViewById(R.id.txtType);
            verifiedView = view.findViewById(R.id.imgVerified);
            userNameView = view.findViewById(R.id.txtUserName);
            // Adds synthetic emboldening on top of the bold default typeface.
            userNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userNameView.getPaint().setFakeBoldText(true);
            fullNameView = view.findViewById(R.id.txtFullName);
            followerCountView = view.findViewById(R.id.txtFollowerCount);
            mediaInfoView = view.findViewById(R.id.txtMediaInfo);
            avatarView = view.findViewById(R.id.img);
            addButton = view.findViewById(R.id.txtAddMyInser);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar's window position and current drawable are gathered on every
                    // press and go to the listener in both branches.
                    int[] location = new int[2];
                    avatarView.getLocationInWindow(location);
                    Drawable drawable = avatarView.getDrawable();
                    // The button's label serves as the state. Bind sets it from the provider
                    // query, and this handler flips it right after writing. A label equal to
                    // neither string skips both branches, and only the rebind at the end runs.
                    if (((TextView) v).getText().equals(context.getString(R.string.list_item_inser_add))) {
                        if (listener != null) {
                            // For an add, the listener is told before the insert. For a remove, it
                            // is told after the delete.
                            listener.onInserChanged(getAdapterPosition(), drawable, location, 1);
                        }
                        ContentValues cv = new ContentValues();

                        // Stores the same fields bind reads, keyed by the getUserId user id that
                        // the query and the delete also use.
                        cv.put(InserContract.COLUMN_USER_ID, getItem(getAdapterPosition()).getUserId());
                        cv.put(InserContract.COLUMN_FULL_NAME, getItem(getAdapterPosition()).getFullName());
                        cv.put(InserContract.COLUMN_USER_NAME, getItem(getAdapterPosition()).getUserName());
                        cv.put(InserContract.COLUMN_AVATAR_URL, getItem(getAdapterPosition()).getAvatarUrl());
                        // The following count goes to COLUMN_FOLLOWS and the follower count to
                        // COLUMN_FOLLOWED_BY. COLUMN_AUTHOR receives getNicknamePinyin.
                        cv.put(InserContract.COLUMN_FOLLOWS, getItem(getAdapterPosition()).getFollowingCount());
                        cv.put(InserContract.COLUMN_FOLLOWED_BY, getItem(getAdapterPosition()).getFollowerCount());
                        cv.put(InserContract.COLUMN_MEDIA_COUNT, getItem(getAdapterPosition()).getMediaCount());
                        cv.put(InserContract.COLUMN_LAST_POST_TIME, getItem(getAdapterPosition()).getLastPostTime());
                        cv.put(InserContract.COLUMN_AUTHOR, getItem(getAdapterPosition()).getNicknamePinyin());
                        // The label flips to remove right after this call. The rebind then queries
                        // by user id, so the row ends up showing whatever the table holds for that
                        // id.
                        context.getContentResolver().insert(InserContract.CONTENT_URI, cv);

                        ((TextView) v).setText(R.string.list_item_inser_remove);

                    } else if (((TextView) v).getText().equals(context.getString(R.string.list_item_inser_remove))) {

                        // Deletes every row with this user id, so duplicates inserted earlier are
                        // all removed at once.
                        context.getContentResolver().delete(InserContract.CONTENT_URI,
                                InserContract.COLUMN_USER_ID + " = ?  ",
                                new String[]{(getItem(getAdapterPosition()).getUserId()) + ""});

                        if (listener != null) {
                            listener.onInserChanged(getAdapterPosition(), drawable, location, 2);
                        }
                        ((TextView) v).setText(R.string.list_item_inser_add);

                    }
                    // Rebinding reruns the provider query, which sets the button background and
                    // the saved flag to match.
                    notifyDataSetChanged();
                }
            });
            followButton = view.findViewById(R.id.txtFollow);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the same activity as a row tap, but with type 1. It is keyed only by
                    // the user name and titled with the full name. This button is hidden while
                    // logged out.
                    Intent intent = new Intent(context, ViewMediaActivity.class);

                    intent.putExtra("type", 1);
                    intent.putExtra("keyword", getItem(getAdapterPosition()).getUserName());
                    intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getFullName());

                    context.startActivity(intent);
                }
            });

        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView tipView;

        public FooterHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pbLoading);
            tipView = view.findViewById(R.id.txtTip);
        }
    }


}
