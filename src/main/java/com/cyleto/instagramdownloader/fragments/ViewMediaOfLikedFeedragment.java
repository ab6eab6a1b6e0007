/*
 * Shows a paged list of media liked by the user whose name and password are stored in preferences.
 * onCreate picks the layout from the feedShowType preference, points dataList at likedFeedPage's
 * items and creates an ExploreFeedParser that calls back into this fragment. onRefresh resets the
 * state, seeds the CSRF token from preferences and calls loadFeed, which POSTs the credentials,
 * token, cursor and next page number. onSuccess appends the items and keeps the token, cursor,
 * page and finished flag for the next call. Inside likedFeedPage, title holds the cursor and url
 * holds the token.
 */
package com.cyleto.instagramdownloader.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.MediaListFragmentBase;
import com.cyleto.instagramdownloader.control.ExploreFeedParser;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaListState;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ViewMediaOfLikedFeedragment extends MediaListFragmentBase implements ResultCallback<MediaListState> {

    protected MediaListState likedFeedPage = new MediaListState();
    protected BaseResponseHandler<MediaListState> loader;

    public static ViewMediaOfLikedFeedragment newInstance(BaseActivity activity, DownloadMediaListener handler) {
        ViewMediaOfLikedFeedragment fragment = new ViewMediaOfLikedFeedragment();
        fragment.mediaListener = handler;
        fragment.activity = activity;
        return fragment;
    }

    /**
     * 加载点赞过的图片列表
     */
    private void loadFeed() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "getLikedFeed");
        // Cursor and token come from title and url, as set by the previous onSuccess.
        params.put("lastEndCursor", likedFeedPage.getTitle());
        // For example, after a reply with page 1 the next request sends page=2.
        params.put("page", (likedFeedPage.getPage() + 1) + ""); //当前页码  第一页page=1
        params.put("cSRFToken", likedFeedPage.getUrl());
        params.put("userName", PrefUtil.getString(getContext(), "userName", ""));
        params.put("password", PrefUtil.getString(getContext(), "password"));
        loader.requestPost(AppConfig.ApiUrls.insApiUserUrl, params, "ViewMediaOfLikedFeedragment");
        ((MediaInfoAdapter) recyclerView.getAdapter()).showFooter();
        // Marks a request in flight; onScrollNearEnd checks it before asking for another page.
        loading = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_media;
    }

    @Override
    protected void onRefresh() {
        likedFeedPage.reset();
        // The token is set after reset, so the first request uses the stored Csrftoken preference
        // rather than a token from an earlier reply.
        likedFeedPage.setUrl(PrefUtil.getString(activity, "Csrftoken", ""));
        loadFeed();
    }

    @Override
    protected void loadNextPage() {
        loadFeed();
    }

    @Override
    public void onSuccess(MediaListState data, String message) {
        if (data != null) {
            likedFeedPage.getItems().addAll(data.getItems());
            // An empty token in the reply keeps the current one, while the cursor in title is
            // replaced whenever data is non-null, even by an empty value.
            if (!data.getUrl().equals("")) {
                likedFeedPage.setUrl(data.getUrl());
            }
            likedFeedPage.setTitle(data.getTitle());
            likedFeedPage.setPage(data.getPage());
            // This flag is what onScrollNearEnd reads before loading more.
            likedFeedPage.setFinished(data.isFinished());
            recyclerView.getAdapter().notifyDataSetChanged();
            if (refreshListener.getStatusListener() != null) {
                refreshListener.getStatusListener().onResult("加载成功");
            }
        }
        ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();
    }

    @Override
    public void onError(String code, String message) {
        // The view calls are wrapped so that an exception from them is printed and the status
        // listener below is still notified.
        try {
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
            ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
            refreshLayout.setRefreshing(false);
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (refreshListener.getStatusListener() != null) {
            refreshListener.getStatusListener().onError(message);
        }
    }

    @Override
    public void onScrollNearEnd() {
        // finished holds the reply's has_next_page: true while another page exists.
        if (!loading && likedFeedPage.isFinished()) {
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // 判断布局展示信息
        int layoutType = PrefUtil.getInt(getContext(), "feedShowType", 1);
        // Only a stored value of 4 gives layout 4; the default 1 and every other value give layout
        // 2.
        if (layoutType == 4) {
            setLayoutType(4);
        } else {
            setLayoutType(2);
        }

        // dataList is the same list object as likedFeedPage's items, so items appended in
        // onSuccess appear in dataList.
        dataList = likedFeedPage.getItems();
        loader = new ExploreFeedParser(getContext());
        loader.setCallback(this);
    }

    @Override
    protected void configureAdapters() {
        super.configureAdapters();
        gridAdapter.setLayoutType(8);
        listAdapter.setLayoutType(8);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_recommend_media_list, menu);
            configureMenu(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause to time each visible period under the class name.
        MobclickAgent.onPageStart(getClass().getName());        //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
