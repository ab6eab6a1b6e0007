/*
 * Shows story owners, each with an avatar drawn into an InsLoadingView whose status follows the
 * item's loading flag. If an owner's stories are already present, a tap opens
 * ViewDetailStoryActivity at that position and hands over the whole list through MainApplication.
 * If an owner has no stories yet, a tap sets the loading flag and asks StoryFeedController to
 * fetch them. The shared updateCallback then replaces the item and opens the detail when the
 * stories arrive. The item whose id is "myStory" is routed to MyStoryListener instead.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qintong.library.InsLoadingView;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailStoryActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.StoryFeedController;
import com.cyleto.instagramdownloader.models.LoadingItem;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.List;

public class StoryAdapter extends FooterLoadingAdapter<String, MediaInfo> {

    private MyStoryListener listener;
    /**
     * Built once in the constructor and shared by every fetch. It takes the target position from
     * the result, or from the error code, never from a holder.
     */
    ResultCallback<LoadingItem> updateCallback;

    public StoryAdapter(BaseActivity activity, List<MediaInfo> items, MyStoryListener l) {
        super(activity);

        setItems(items);
        // Created before any holder exists, so the first tap already has a callback to pass to the
        // fetch.
        initUpdateCallback();
        this.listener = l;
    }

    private void openStoryDetail(int position) {
        Intent intent = new Intent();
        ((MainApplication) activity.getApplicationContext()).setStoryMediaList(getItems());
        intent.putExtra("theFirstPosition", position
        );
        intent.setClass(activity, ViewDetailStoryActivity.class);
        activity.startActivity(intent);
    }



    private void initUpdateCallback() {
        updateCallback = new ResultCallback<LoadingItem>() {
            @Override
            public void onSuccess(LoadingItem t, String message) {
                if (t != null) {
                    if (t.getMedia() != null) {
                        // The fetched media replaces the item at the returned position before the
                        // detail opens, so the list stored in MainApplication already holds the
                        // new stories.
                        getItems().set(t.getPosition(), t.getMedia());
                        Toast.makeText(activity, "更新成功", Toast.LENGTH_LONG).show();
                        openStoryDetail(t.getPosition());

                    } else {
                        Toast.makeText(activity, "更新没内容", Toast.LENGTH_LONG).show();
                    }
                    // Reached on both the media and the empty path, so the spinner stops either
                    // way. A null result skips this and leaves the flag set.
                    getItem(t.getPosition()).setLoading(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String code, String message) {
                // A code that is not a decimal integer makes Integer.parseInt throw
                // NumberFormatException before the loading flag is cleared.
                Toast.makeText(activity, "更新失败", Toast.LENGTH_LONG).show();
                // the error code carries the item position
                getItem(Integer.parseInt(code)).setLoading(false);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_story, parent, false);
        return new StoryHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((StoryHolder) holder).userNameView.setText(getItem(position).getUserName());
        // LOADING while a fetch is in flight, CLICKED otherwise.
        if (getItem(position).isLoading()) {
            ((StoryHolder) holder).loadingView.setStatus(InsLoadingView.Status.LOADING);
        } else {
            ((StoryHolder) holder).loadingView.setStatus(InsLoadingView.Status.CLICKED);
        }


        // Loading through the application context ties the request to the application rather than
        // the activity. default_avatar is shown if the picture fails.
        Glide
                .with(activity.getApplicationContext())
                .load(getItem(position).getOwnerProfilePicUrl())
                .centerCrop()
                .error(R.mipmap.default_avatar)
                .into(((StoryHolder) holder).loadingView);
    }

    private class StoryHolder extends RecyclerView.ViewHolder {
        public InsLoadingView loadingView;
        public TextView userNameView;


        public StoryHolder(View view) {
            super(view);
            // The row itself ignores taps; only the avatar view below responds.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            loadingView = view.findViewById(R.id.loading_view);

            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Logger.log("loading_view  onClick>>>>>>>>>>>");

                    // The "myStory" item never fetches here. The listener is called unless a load
                    // is already running, and a null listener makes the tap do nothing.
                    if (getItem(getAdapterPosition()).getId().equals("myStory")) {
                        if (!getItem(getAdapterPosition()).isLoading()) {
                            if (listener != null) {
                                listener.onMyStoryClick();
                            }

                        }
                    } else {

                        if (getItem(getAdapterPosition()).getItems() != null && getItem(getAdapterPosition()).getItems().size() > 0) {
                            // When a header exists, the index passed to the detail is shifted down
                            // by one, so adapter position 3 becomes 2.
                            openStoryDetail(hasHeader() ? (getAdapterPosition() - 1) : getAdapterPosition());
                        } else {
                            // stories not loaded yet: fetch them, then open the detail
                            getItem(getAdapterPosition()).setLoading(true);
                            // Hands over the adapter position, this holder's loadingView and
                            // updateCallback. The following notifyDataSetChanged rebinds the row
                            // so it switches to LOADING.
                            StoryFeedController.fetchStoryFeed(activity, getItem(getAdapterPosition()).getOwnerId(), getAdapterPosition(), loadingView, updateCallback);
                            notifyDataSetChanged();
                        }


                    }


                }
            });
            userNameView = view.findViewById(R.id.txtUserName);
        }
    }

    /**
     * Implemented by the host to handle a tap on the "myStory" entry.
     */
    public interface MyStoryListener {
        void onMyStoryClick();
    }
}
