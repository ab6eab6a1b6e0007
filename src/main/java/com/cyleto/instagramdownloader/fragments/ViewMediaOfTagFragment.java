/*
 * Shows a paged list of media for one tag. newInstance stores the tag info in tagPage's url.
 * onCreate shares tagPage's item list with dataList and creates a TagMediaResponseHandler that
 * calls back into this fragment. loadTagMedia POSTs the tag info, cursor, next page number, token,
 * referer and stored credentials, and onSuccess appends the items and keeps the values the next
 * request needs. tagPage reuses its fields: url holds the tag info, savePath the cursor, title the
 * token and thumbnail the referer.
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
import com.cyleto.instagramdownloader.control.TagMediaResponseHandler;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.TagPage;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ViewMediaOfTagFragment extends MediaListFragmentBase implements ResultCallback<TagPage> {

    protected TagPage tagPage = new TagPage();
    protected BaseResponseHandler<TagPage> loader;


    public static ViewMediaOfTagFragment newInstance(BaseActivity activity, DownloadMediaListener handler, String tagInfo) {
        ViewMediaOfTagFragment fragment = new ViewMediaOfTagFragment();
        fragment.mediaListener = handler;
        fragment.activity = activity;
        // The tag info is stored before onCreate, so the first loadTagMedia can send it.
        fragment.tagPage.setUrl(tagInfo);
        return fragment;
    }


    /**
     * 根据标签加载标签List
     */
    private void loadTagMedia() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "getMediaListByTag");
        // Every value except the tag info comes from the previous reply; before the first reply
        // they are whatever tagPage starts with or reset() leaves.
        params.put("tagInfo", tagPage.getUrl());
        params.put("lastEndCursor", tagPage.getSavePath());
        // For example, page 0 sends page=1, and after a reply with page 3 the next request sends
        // page=4.
        params.put("page", (tagPage.getPage() + 1) + ""); //当前页码  第一页page=1
        params.put("cSRFToken", tagPage.getTitle());
        params.put("referer", tagPage.getThumbnail());
        params.put("userName", PrefUtil.getString(getContext(), "userName", ""));
        params.put("password", PrefUtil.getString(getContext(), "password", ""));
        loader.requestPost(AppConfig.ApiUrls.mediaUrl, params, "ViewMediaOfTagFragment");
        ((MediaInfoAdapter) recyclerView.getAdapter()).showFooter();
        // Marks a request in flight, so onScrollNearEnd does not start another one.
        loading = true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_media;
    }

    @Override
    protected void onRefresh() {
        tagPage.reset();
        loadTagMedia();
    }

    @Override
    protected void loadNextPage() {
        loadTagMedia();
    }

    @Override
    public void onSuccess(TagPage data, String message) {
        if (data != null) {
            tagPage.getItems().addAll(data.getItems());
            // url, title and thumbnail keep their current values when the reply carries an empty
            // string; a reply with an empty title, for example, leaves the previous token in
            // place.
            if (!data.getUrl().equals("")) {
                tagPage.setUrl(data.getUrl());
            }
            if (!data.getTitle().equals("")) {
                tagPage.setTitle(data.getTitle());
            }
            if (!data.getThumbnail().equals("")) {
                tagPage.setThumbnail(data.getThumbnail());
            }
            // Cursor, page and finished are replaced whenever data is non-null, so the next
            // request continues after this reply.
            tagPage.setSavePath(data.getSavePath());
            tagPage.setPage(data.getPage());
            tagPage.setFinished(data.isFinished());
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
        // Page and cursor stay as they were, so the next near-end scroll asks for the same page
        // again.
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
        ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();
        if (refreshListener.getStatusListener() != null) {
            refreshListener.getStatusListener().onError(message);
        }
    }

    @Override
    public void onScrollNearEnd() {
        // Near-end events that arrive while loading is set are ignored, so requests never overlap.
        if (!loading) {
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // dataList is the same list object as tagPage's items, so items appended in onSuccess
        // appear in dataList.
        dataList = tagPage.getItems();
        loader = new TagMediaResponseHandler(getContext());
        loader.setCallback(this);
    }


    @Override
    protected void configureAdapters() {
        super.configureAdapters();
        gridAdapter.setLayoutType(2);
        listAdapter.setLayoutType(2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_media_list, menu);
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
