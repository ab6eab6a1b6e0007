package com.cyleto.instagramdownloader.activity;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.SearchInserAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.UserDataRequest;
import com.cyleto.instagramdownloader.models.MediaGroup;
import com.cyleto.instagramdownloader.models.MediaItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the idol library by name (act=searchInsers). The optional extra "keyWord" (a user's
 * name, from that user's page) is searched at once. Found idols can be added, removed and opened.
 */
public class SearchInserActivity extends BackActivityBase implements ResultCallback<MediaGroup> {
    private final List<MediaItem> items = new ArrayList<>();
    private SearchInserAdapter adapter;
    private RecyclerView recyclerView;
    private BaseResponseHandler<MediaGroup> loader;
    private String keyWord = "";

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_inser_list);
        setTitle(R.string.toolbar_title_search_inser);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchInserAdapter(this, items, ((MainApplication) getApplication()).getDownloadListener());
        recyclerView.setAdapter(adapter);

        loader = new UserDataRequest(this, -1, null);
        loader.setCallback(this);
        if (getIntent().getStringExtra("keyWord") != null) {
            search(getIntent().getStringExtra("keyWord"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.expandActionView();
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.toolbar_title_search_inser));
        searchView.setQuery(keyWord, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    /**
     * A blank query is not sent.
     */
    private void search(String query) {
        if (query.trim().equals("")) {
            return;
        }
        keyWord = query.trim();
        items.clear();
        Map<String, String> params = new HashMap<>();
        params.put("userName", keyWord);
        params.put("followbyCount", "0");
        loader.requestPost(AppConfig.ApiUrls.insUserUrl + "?act=searchInsers", params, "SearchInserActivity");
        adapter.showLoadingFooter();
    }

    @Override
    public void onSuccess(MediaGroup data, String message) {
        items.addAll(data.items);
        adapter.notifyDataSetChanged();
        adapter.hideFooter();
        if (items.isEmpty()) {
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String code, String message) {
        adapter.hideFooter();
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
