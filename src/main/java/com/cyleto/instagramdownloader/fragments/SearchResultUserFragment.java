/*
 * Runs a user search and shows the returned accounts in a list through UserSearchAdapter.
 * newInstance builds the request handler and the adapter up front and registers this fragment as
 * the handler's callback, so SearchFragment can call search before this view exists. search clears
 * the list and starts a GET; onSuccess appends the results and onError shows a snackbar, and both
 * pass the message to dispatchStatus.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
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
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.control.SearchUserRequest;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.UserItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultUserFragment extends BaseFragment implements ResultCallback<List<UserItem>> {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    protected UserSearchAdapter adapter;


    /**
     * Shared with the adapter from newInstance; cleared at the start of each search and appended
     * to on success.
     */
    protected List<UserItem> items = new ArrayList<>();

    protected View rootView;
    private BaseResponseHandler<List<UserItem>> loader;

    private DownloadMediaListener mediaListener;

    public static SearchResultUserFragment newInstance(Activity activity, DownloadMediaListener mediaListener) {
        SearchResultUserFragment fragment = new SearchResultUserFragment();
        fragment.mediaListener = mediaListener;
        // The same activity is cast to BaseActivity for the adapter below, so it must be one.
        fragment.loader = new SearchUserRequest(activity);
        fragment.loader.setCallback(fragment);
        fragment.adapter = new UserSearchAdapter((BaseActivity) activity, fragment.items, mediaListener);
        return fragment;
    }

    @Override
    public void onSuccess(List<UserItem> files, String message) {
        if (files != null) {
            // Results are appended, relying on search having cleared the list; when files is null
            // the list is left as it is and the footer is not hidden here.
            items.addAll(files);
            adapter.notifyDataSetChanged();
            adapter.hideFooter();
        }

        dispatchStatus(message);
    }


    public void search(String query) {
        // startLoading and getString need the fragment attached, so the toolbar loading title is
        // skipped when it is not; the request still runs.
        if (isAdded())
            startLoading(getActivity().findViewById(R.id.toolbar), getString(R.string.toolbar_title_media_of_user, query));
        items.clear();
        Map<String, String> param = new HashMap<>();
        // The request sends act=searchUser and the keyword as received to the shared search URL.
        param.put("act", "searchUser");
        param.put("keyword", query);
        loader.requestGet(AppConfig.ApiUrls.searchUrl, param, "SearchResultUserFragment");
        // The footer is shown after the request starts and is hidden again by onSuccess for
        // non-null results or by onError.
        adapter.showLoadingFooter();
    }

    @Override
    public void onError(String code, String message) {
        // Inside MainActivity the snackbar is anchored to its container; elsewhere it is anchored
        // to recyclerView, and shown only while the view is there (a reply after leaving shows none).
        if (getActivity() instanceof MainActivity)
            Snackbar.make(((MainActivity) getActivity()).getSnackbarView(), message, Snackbar.LENGTH_LONG).show();
        else if (getView() != null)
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
        adapter.hideFooter();
        dispatchStatus(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built once; the adapter made in newInstance is attached to the new RecyclerView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_searchresultuser, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume for the analytics SDK.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());

    }
}
