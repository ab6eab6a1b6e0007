/*
 * Shows a paged list of recommended media for the user whose name and password are stored in
 * preferences. onCreate chooses layout 4 or 2 from the feedShowType preference, shares
 * recommendPage's item list with dataList, seeds the CSRF token from the Csrftoken preference and
 * creates a TagFeedParser that calls back into this fragment. Refresh and scroll-near-end call
 * loadRecommendations, which POSTs the credentials, cursor, next page number, token and referer.
 * onSuccess appends the reply's items and carries the cursor, the page and any non-empty token or
 * referer into the next request.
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
import com.cyleto.instagramdownloader.control.TagFeedParser;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.RecommendPage;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ViewMediaOfRecommendFragment extends MediaListFragmentBase implements ResultCallback<RecommendPage> {


    protected RecommendPage recommendPage = new RecommendPage();
    protected BaseResponseHandler<RecommendPage> loader;

    public static ViewMediaOfRecommendFragment newInstance(BaseActivity activity, DownloadMediaListener handler) {
        ViewMediaOfRecommendFragment fragment = new ViewMediaOfRecommendFragment();
        fragment.mediaListener = handler;
        fragment.activity = activity;
        return fragment;
    }

    /**
     * 加载推荐图片列表
     */
    private void loadRecommendations() {
        Map<String, String> params = new HashMap<>();
        params.put("act", "getRecommendMedia");
        params.put("userName", PrefUtil.getString(activity, "userName", ""));
        params.put("password", PrefUtil.getString(activity, "password", ""));
        // Cursor, token and referer come from the previous reply; before any reply the token is
        // the one onCreate read from preferences.
        params.put("lastEndCursor", recommendPage.getEndCursor());
        // For example, page 0 after a reset sends page=1, and a reply with page 1 makes the next
        // request send page=2.
        params.put("page", (recommendPage.getPage() + 1) + ""); //当前页码  第一页page=1
        params.put("cSRFToken", recommendPage.getCsrfToken());
        params.put("referer", recommendPage.getReferer());
        // The stored user name is sent twice, as userName and as viewName.
        params.put("viewName", PrefUtil.getString(activity, "userName", ""));
        loader.requestPost(AppConfig.ApiUrls.userUrl, params, "ViewMediaOfRecommendFragment");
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
        recommendPage.reset();
        loadRecommendations();
    }

    @Override
    protected void loadNextPage() {
        loadRecommendations();
    }

    @Override
    public void onSuccess(RecommendPage data, String message) {
        if (data != null) {
            recommendPage.getItems().addAll(data.getItems());
            // Token and referer are replaced only by non-empty values, so a reply without them
            // keeps the previous ones; cursor and page are replaced whenever data is non-null.
            if (!data.getCsrfToken().equals("")) {
                recommendPage.setCsrfToken(data.getCsrfToken());
            }
            if (!data.getReferer().equals("")) {
                recommendPage.setReferer(data.getReferer());
            }
            recommendPage.setEndCursor(data.getEndCursor());
            recommendPage.setPage(data.getPage());
            recommendPage.setHasNextPage(data.hasNextPage());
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
        // Near-end events that arrive while a request is in flight are ignored.
        if (!loading) {
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // 判断布局展示信息
        int layoutType = PrefUtil.getInt(getContext(), "feedShowType", 1);
        // Only a stored value of 4 gives layout 4; the default 1 and any other value give layout
        // 2.
        if (layoutType == 4) {
            setLayoutType(4);
        } else {
            setLayoutType(2);
        }
        // dataList is the same list object as recommendPage's items, so items appended in
        // onSuccess appear in dataList.
        dataList = recommendPage.getItems();
        // The token is read from preferences only here; onRefresh calls reset and loads without
        // reading it again.
        recommendPage.setCsrfToken(PrefUtil.getString(activity, "Csrftoken", ""));
        loader = new TagFeedParser(getContext());
        loader.setCallback(this);
    }

    @Override
    protected void configureAdapters() {
        super.configureAdapters();
        gridAdapter.setLayoutType(6);
        listAdapter.setLayoutType(6);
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
