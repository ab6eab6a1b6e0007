package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.adapter.UserSearchAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.SearchUserRequest;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.UserItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecommendUserFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback<List<UserItem>> {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected UserSearchAdapter userAdapter;
    protected View rootView;
    protected SwipeRefreshLayout refreshLayout;

    private BaseResponseHandler<List<UserItem>> userLoader;
    private DownloadMediaListener listener;
    private Activity activity;

    protected List<UserItem> users = new ArrayList<UserItem>();

    public static RecommendUserFragment newInstance(Activity activity, DownloadMediaListener listener) {
        RecommendUserFragment fragment = new RecommendUserFragment();
        fragment.activity = activity;
        fragment.listener = listener;
        fragment.userLoader = new SearchUserRequest(activity);
        fragment.userLoader.setCallback(fragment);

        fragment.userAdapter = new UserSearchAdapter((BaseActivity) activity, fragment.users, listener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend_user, container, false);

            refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            if (refreshLayout == null) {
                throw new RuntimeException("There is not a SwipeRefreshLayout whit name swipeRefreshLayout");
            }

            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.holo_purple, R.color.holo_green_light,
                    R.color.holo_orange_light, R.color.holo_red_light);

            recyclerView = rootView.findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(userAdapter);

            loadRecommendUsers();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onRefresh() {
        loadRecommendUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    private void loadRecommendUsers(){
        users.clear();
        Map<String, String> params = new HashMap<>();
        params.put("act", "getRecommendUser");
        params.put("userID", PrefUtil.getString(activity, "userID", ""));
        params.put("userName", PrefUtil.getString(activity, "userName", ""));
        params.put("password", PrefUtil.getString(activity, "password", ""));
        params.put("viewName", PrefUtil.getString(activity, "userName", ""));
        params.put("cSRFToken", PrefUtil.getString(activity, "Csrftoken", ""));
        userLoader.requestPost(AppConfig.ApiUrls.userUrl, params, "RecommendUserFragment");
        userAdapter.showLoadingFooter();
    }

    //回调
    @Override
    public void onSuccess(List<UserItem> items, String message) {
        if(items != null){
            users.addAll(items);
            userAdapter.notifyDataSetChanged();
            userAdapter.hideFooter();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(String code, String message) {
        Snackbar.make(((MainActivity) getActivity()).getSnackbarView(), message, Snackbar.LENGTH_LONG).show();
        userAdapter.hideFooter();
        refreshLayout.setRefreshing(false);
    }
}
