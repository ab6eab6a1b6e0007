/*
 * Binds a comment list to a RecyclerView through HeaderFooterAdapter, with one header row at the
 * top whose look depends on the loading flag. The constructor stores the items, turns the header
 * on and loads a rotating animation. showLoading and hideLoading flip the flag and rebind
 * everything, so the header swaps between a spinning image and a load-more image that calls
 * OnLoadMoreListener. Each comment row shows the author, linkified text, a relative or absolute
 * time and an avatar. Tapping a row reports its item index to OnCommentClickListener, and tapping
 * the avatar opens ViewMediaActivity for that author.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.control.LinkifyHelper;
import com.cyleto.instagramdownloader.models.ProfileData;
import com.cyleto.instagramdownloader.util.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;

/**
 * Comment list with a single header row that holds a spinner or a load-more button. ProfileData is
 * used as follows: userName is the author, text is the comment text, createdAt is the timestamp in
 * seconds and avatarUrl is the avatar URL.
 */
public class CommentsAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, Integer, ProfileData, Integer> {

    /**
     * Used for header inflation, linkifying, Glide loads and starting activities, so the
     * constructor must set it before any binding happens.
     */
    public Context context;
    /**
     * Starts true, so the first header bind shows the spinner until hideLoading is called.
     */
    private boolean loading = true;
    /**
     * Footer states that bindFooterViewHolder compares by reference with == against getFooter().
     */
    protected static final Integer TYPE_LOADING = 1;
    protected static final Integer TYPE_NO_MORE = 2;
    private OnLoadMoreListener loadMoreListener;
    /**
     * One Animation instance, loaded in the constructor and started on the header's loading image.
     */
    private Animation loadingAnimation;
    private OnCommentClickListener commentClickListener;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it to the parent twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_commentslist, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
           // With a null root the header's XML layout_ attributes are dropped, so the next line
           // sets full width and wrap height by hand.
           View view = LayoutInflater.from(context).inflate(R.layout.list_header_comments, null);
           view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
           return new HeaderViewHolder(view);
    }



    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((CommentViewHolder)holder).userName.setText(getItem(position).getUserName());
        ((CommentViewHolder)holder).text.setText(getItem(position).getText());
        // Runs after setText because it works on the text already in the view.
        LinkifyHelper.linkifyText(context,((CommentViewHolder)holder).text);
        // createdAt must be numeric. A null, empty or non-numeric value throws NumberFormatException,
        // and zero or a negative value leaves the time blank.
        long time = Long.parseLong(getItem(position).getCreatedAt()) ;
        // older than a week (604800 seconds; the time is in seconds) shows the full timestamp,
        // a newer one the relative time
        String timeStr =time <=0 ? "" :
                Calendar.getInstance().getTimeInMillis()/1000-time>604800 ? DateUtil.formatTimestamp(time) : DateUtil.formatRelativeTime(time);

        ((CommentViewHolder)holder).addTime.setText(timeStr);
        // The application context keeps the Glide request off the activity lifecycle; a failed or
        // missing avatar URL falls back to default_avatar.
        Glide.with(context.getApplicationContext()).load(getItem(position).getAvatarUrl()).centerCrop().error(R.mipmap.default_avatar).into(((CommentViewHolder)holder).avatar);

    }


    /**
     * TYPE_LOADING shows loading text with the progress bar, TYPE_NO_MORE shows the no-more tip
     * without it, and any other footer value leaves the holder unchanged.
     */
    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(TYPE_LOADING == getFooter()){
            ((LoadingViewHolder)holder).tipText.setText(context.getText(R.string.loading));
            ((LoadingViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
        } else if(TYPE_NO_MORE == getFooter()){
            ((LoadingViewHolder)holder).tipText.setText(context.getText(R.string.no_more_data));
            ((LoadingViewHolder)holder).progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the whole list so the header hides the spinner and shows the load-more image.
     */
    public void hideLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * setHeader(1) turns on the single header row; bindHeaderViewHolder ignores that value and
     * goes by the loading flag. The linear interpolator keeps the rotation at an even speed across
     * repeats.
     */
    public CommentsAdapter(Context context, List<ProfileData> list) {
        this.context = context;
        setItems(list);
        setHeader(1);
        loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loading_img);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void bindHeaderViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Starting and clearing the animation here, in both branches, keeps a recycled header from
        // spinning while it shows the load-more image.
        if (loading) {
            ((HeaderViewHolder) holder).loadingImage.startAnimation(loadingAnimation);
            ((HeaderViewHolder) holder).loadingImage.setVisibility(View.VISIBLE);
            ((HeaderViewHolder) holder).loadMoreView.setVisibility(View.GONE);
        } else {
            ((HeaderViewHolder) holder).loadingImage.clearAnimation();
            ((HeaderViewHolder) holder).loadingImage.setVisibility(View.GONE);
            ((HeaderViewHolder) holder).loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the flag and rebinds, so the header shows the spinning image and hides the load-more
     * image.
     */
    public void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Called from the header's load-more image when it is tapped.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView loadingImage;
        public ImageView loadMoreView;

        public HeaderViewHolder(View view) {
            super(view);
            loadingImage = view.findViewById(R.id.imgLoading);
            loadMoreView = view.findViewById(R.id.imgLoadMore);
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setLoadMoreListener do nothing.
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                }
            });
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public TextView tipText;
        public ProgressBar progressBar;

        protected LoadingViewHolder() {
            super(null);
        }
    }

    /**
     * Rows always pass 1 as type, with position already shifted past the header.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int position, int type);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public final TextView userName;
        public final TextView text;
        public final TextView addTime;
        public final CircleImageView avatar;


        public CommentViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null)
                        commentClickListener.onCommentClick(hasHeader()?getAdapterPosition()-1:getAdapterPosition(), 1);
                }
            });
            userName = view.findViewById(R.id.txtUserName);
            // The bold default typeface and fake bold stroking are both applied, so the name
            // renders bold even when the font has no bold weight.
            userName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userName.getPaint().setFakeBoldText(true);
            text = view.findViewById(R.id.txtText);
            addTime = view.findViewById(R.id.txtAddTime);
            avatar = view.findViewById(R.id.img);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ViewMediaActivity with type 1 and the comment author's name as both
                    // the search keyword and the action bar title.
                    Intent intent = new Intent(context, ViewMediaActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("keyword", getItem(getAdapterPosition()).getUserName());
                    intent.putExtra("actionbar_title", getItem(getAdapterPosition()).getUserName());
                    context.startActivity(intent);
                }
            });
        }

    }
}
