/*
 * Shows a list of users fetched with a single request. initViews chooses the title and the request
 * from the "isFollowByList" extra, passes the "userID" extra and the stored account through
 * SearchUserRequest, and has this activity handle the callback. onSuccess appends the result to
 * the list the adapter shares and redraws it. onError only shows the message.
 */
package com.cyleto.instagramdownloader.activity;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.UserSearchAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.SearchUserRequest;
import com.cyleto.instagramdownloader.models.UserItem;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The followers (extra "isFollowByList" true) or the followed accounts of a user (extra "userID"),
 * opened from the counts in a profile header: one row per user, a row opening that user's posts.
 */
public class FollowListActivity extends BackActivityBase implements ResultCallback<List<UserItem>> {

    /**
     * The adapter gets this same list, so it is filled in place and then followed by
     * notifyDataSetChanged.
     */
    private final List<UserItem> users = new ArrayList<UserItem>();
    private UserSearchAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_follow_list);
        // If the extra is missing, it defaults to false, and the list shows the accounts the user
        // follows.
        boolean followByList = getIntent().getBooleanExtra("isFollowByList", false);
        setTitle(followByList ? R.string.follow_list_followed_by : R.string.follow_list_follows);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The application's download listener is passed to the adapter as well.
        adapter = new UserSearchAdapter(this, users, ((MainApplication) getApplication()).getDownloadListener());
        recyclerView.setAdapter(adapter);

        SearchUserRequest loader = new SearchUserRequest(this);
        loader.setCallback(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", "followList");
        params.put("userID", getIntent().getStringExtra("userID"));
        // Sent as the text "true" or "false".
        params.put("isFollowByList", String.valueOf(followByList));
        params.put("userName", PrefUtil.getString(this, "userName", ""));
        params.put("password", PrefUtil.getString(this, "password", ""));
        loader.requestPost(AppConfig.ApiUrls.userUrl, params, "FollowListActivity");
    }

    @Override
    public void onSuccess(List<UserItem> result, String msg) {
        // Results are appended without clearing first. That is enough because initViews sends only
        // one request.
        users.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String code, String msg) {
        Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
    }
}
