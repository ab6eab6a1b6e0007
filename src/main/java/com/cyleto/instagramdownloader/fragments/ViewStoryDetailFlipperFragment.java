/*
 * Shows one owner's story from a list of story owners: it puts the story's items into an image
 * pager and shows the owner's name, avatar and item date. If the chosen story has no items yet, it
 * first fetches them through StoryFeedController. The list and the start index travel in the
 * arguments bundle, are read back in onCreate, and then onCreateView builds the views once and
 * calls loadStory. Swiping past the first or last page asks the hosting ViewDetailStoryActivity
 * for the previous or next story. The avatar view is both the loading indicator and a button that
 * retries the fetch or opens the owner's media.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qintong.library.InsLoadingView;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailStoryActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.StoryFeedController;
import com.cyleto.instagramdownloader.models.LoadingItem;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.DensityUtils;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.view.ImagePagerController;
import com.cyleto.instagramdownloader.view.MyViewFlipper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewStoryDetailFlipperFragment extends BaseFragment {
    protected View rootView;

    private List<MediaInfo> mediaList;

    public TextView dateText;
    public TextView ownerNameText;

    private ImagePagerController flipper;

    private Animation loadingAnimation;

    /**
     * Index into mediaList. It is -1 until onCreate reads it, and loadStory reassigns it only when
     * it binds items, so clicks and page changes always refer to the last bound story.
     */
    private int position = -1;

    private InsLoadingView loadingView;

    /**
     * The media list is wrapped in another list so that it can be stored in the arguments bundle.
     */
    public static ViewStoryDetailFlipperFragment newInstance(Activity activity, List<MediaInfo> data, int currentItem) {

        ViewStoryDetailFlipperFragment f = new ViewStoryDetailFlipperFragment();
        Bundle argu = new Bundle();
        argu.putInt("position", currentItem);
        ArrayList list = new ArrayList<>();
        list.add(data);
        argu.putParcelableArrayList("list", list);
        f.setArguments(argu);
        // onCreate has not run yet, so f.mediaList still holds its initial value when this is
        // logged.
        Logger.log(">>>>position>>>>>" + currentItem + "ViewMediaDetailFragment  listMedia>>>" + f.mediaList);

        return f;
    }

    /**
     * Uses the field position, not a parameter, so it opens the owner of the story bound most
     * recently; type 1 and the user name as keyword are passed to ViewMediaActivity.
     */
    private void openMedia() {
        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("keyword", mediaList.get(position).getUserName());
        intent.putExtra("actionbar_title", mediaList.get(position).getUserName());
        getActivity().startActivity(intent);
    }


    /**
     * Takes one of two branches: with no items it starts a fetch and returns; with items it binds
     * them. A successful fetch stores the story and calls this method again, which then takes the
     * binding branch.
     */
    private void loadStory(final int position) {
        if ((mediaList.get(position).getItems() == null) || (mediaList.get(position).getItems().size() <= 0)) {
            loadingView.setStatus(InsLoadingView.Status.LOADING);
            ResultCallback<LoadingItem> resultCallback = new ResultCallback<LoadingItem>() {
                @Override
                public void onSuccess(LoadingItem result, String message) {
                    if (result != null) {
                        // A fetched story without items is not stored, so it is not fetched again.
                        if (result.getMedia() != null && !result.getMedia().getItems().isEmpty()) {
                            // The slot is taken from result.getPosition(), which echoes the index
                            // passed to fetchStoryFeed, and the recursive call binds that index.
                            mediaList.set(result.getPosition(), result.getMedia());
                            loadStory(result.getPosition());
                            Toast.makeText(getContext(), "更新成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "更新没内容", Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the filled and the empty result, so the avatar leaves
                        // the loading state either way.
                        loadingView.setStatus(InsLoadingView.Status.CLICKED);

                    }
                }

                @Override
                public void onError(String errorCode, String message) {
                    Toast.makeText(getContext(), "更新失败", Toast.LENGTH_LONG).show();
                    loadingView.setStatus(InsLoadingView.Status.CLICKED);

                }
            };

            // The index is handed over so that the callback knows which slot of mediaList to
            // replace; the loading view is handed over as well.
            StoryFeedController.fetchStoryFeed(getContext(), mediaList.get(position).getId(), position, loadingView, resultCallback);
            return;
        }


        // Binding branch: the avatar leaves the loading state, and the pager gets the items before
        // position is updated.
        loadingView.setStatus(InsLoadingView.Status.CLICKED);
        flipper.bindMedia(mediaList.get(position).getItems(), position);
        this.position = position;
        ownerNameText.setText(mediaList.get(position).getUserName());
        // The owner's profile picture is drawn into the loading view itself, with default_avatar
        // if the load fails.
        Glide.with(getContext().getApplicationContext()).load(mediaList.get(position).getOwnerProfilePicUrl()).dontAnimate().error(R.mipmap.default_avatar).into(loadingView);
        // Shows the first item's date; the page listener replaces it as pages change.
        if (mediaList.get(position).getItems().size() > 0) {
            if (mediaList.get(position).getItems().get(0) != null) {
                dateText.setText(mediaList.get(position).getItems().get(0).getDate());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Element 0 of the stored wrapper list is the original media list that newInstance put
        // there.
        mediaList = (List<MediaInfo>) (getArguments() != null ? getArguments().getParcelableArrayList("list") : null).get(0);
        // Without arguments the index falls back to 1.
        position = getArguments() != null ? getArguments().getInt("position")
                : 1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so when the view is created again the same view is returned and no
        // listener is set up or story loaded a second time.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_view_story_detail_flipper, container, false);
            loadingView = rootView.findViewById(R.id.imgAvatar);
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty current story retries the fetch; otherwise the click opens the
                    // owner's media.
                    if (mediaList.get(position).getItems() == null || mediaList.get(position).getItems().size() < 1) {
                        loadStory(position);
                    } else {
                        openMedia();
                    }
                }
            });
            dateText = rootView.findViewById(R.id.txtDate);
            ownerNameText = rootView.findViewById(R.id.txtOwnerName);
            LinearLayout llUserName = rootView.findViewById(R.id.llUserName);
            llUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedia();
                }
            });

            loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_img);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);

            // The pager drives the viewFipper view, and its page index sits 50dp above the bottom.
            flipper = new ImagePagerController(getActivity(), rootView.findViewById(R.id.viewFipper));

            flipper.setIndexBottomMargin(DensityUtils.dp2px(getContext(), 50.0F));
            flipper.setScrollEnabled(true);
            // These swipe callbacks do nothing unless the host is a ViewDetailStoryActivity.
            flipper.setLastPageListener(new ImagePagerController.LastPageListener() {
                @Override
                public void onLastPageSwipe() {

                    if (getActivity() instanceof ViewDetailStoryActivity) {
                        ((ViewDetailStoryActivity) getActivity()).showNextStory();
                    }
                }
            });
            flipper.setFirstPageListener(new ImagePagerController.FirstPageListener() {
                @Override
                public void onFirstPageSwipe() {
                    if (getActivity() instanceof ViewDetailStoryActivity) {
                        ((ViewDetailStoryActivity) getActivity()).showPreviousStory();
                    }
                }
            });
            flipper.setPageListener(new MyViewFlipper.PageSelectedListener() {
                @Override
                public void onPageSelected(int selected, int total) {
                    // selected indexes the items of the story at the field position, which
                    // loadStory set when it bound them.
                    dateText.setText(mediaList.get(position).getItems().get(selected).getDate());

                }
            });

            loadStory(position);

        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics calls pair with those in onResume, with the class name as the page key.
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getName());

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(getClass().getName());
    }

}
