/*
 * Shows one print code's media in a three-column grid and lets the user toggle items, showing the
 * code and a count in the title. initViews reads the code from the intent, wires the adapter to
 * the shared detail object, URL-hash map and listener, then calls loadData. loadData clears the
 * earlier state and issues a GET request. Its result comes back through onSuccess, which appends
 * the items and refreshes the grid, or through onError, which shows a Snackbar.
 */
package com.cyleto.instagramdownloader.activity;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.HeaderFooterSpanSizeLookup;
import com.cyleto.instagramdownloader.adapter.MediaDetailAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.GraphImageResponseHandler;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.SearchQuery;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.view.RecyclerViewWithEmptyView;

import java.util.HashMap;
import java.util.Map;

public class MyPrintSearchDetailListActivity extends BackActivityBase implements ResultCallback<SearchQuery> {

    protected RecyclerViewWithEmptyView recyclerView;
    protected GridLayoutManager layoutManager;
    protected MediaDetailAdapter adapter;
    /**
     * Keyed by HashUtil.hash of each item's URL, so two items with the same URL share one entry;
     * the same map is given to the adapter and emptied on every load.
     */
    protected HashMap<String, MediaInfo> mediaInfoMap = new HashMap<String, MediaInfo>();
    private String parentCode = "";
    private BaseResponseHandler<SearchQuery> presenter;
    private SearchQuery detailInfo;


    /**
     * Only handed to the adapter; nothing in this activity reads it.
     */
    private HashMap<String, MediaInfo> wrongImages = new HashMap<String, MediaInfo>();
    protected ToggleListener adapterListener = new ToggleListener() {
        @Override
        public void onStateChanged(boolean on, int position) {
            // The title shows the code and the map's size at the moment of the toggle.
            setTitle(String.format(getString(R.string.my_print_list_code), parentCode, mediaInfoMap.size()));

        }
    };


    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onSuccess(SearchQuery detailInfo, String message) {
        // Items are appended, not replaced, which is why loadData resets detailInfo before each
        // request.
        this.detailInfo.getItems().addAll(detailInfo.getItems());
        this.detailInfo.setKeyword(detailInfo.getKeyword());
        this.detailInfo.setPage(detailInfo.getPage());
        // The page number from the response becomes the adapter mode; initViews starts it at 1
        // before any response arrives.
        adapter.setMode(this.detailInfo.getPage());
        adapter.setSourceId(this.detailInfo.getKeyword());
        Logger.log("onDataChanged myPrintDetailInfo.getParentStatus()>>" + this.detailInfo.getKeyword());
        // Only the newly received items are hashed into the map, so earlier entries stay.
        for (MediaInfo mi : detailInfo.getItems()) {
            String hash = HashUtil.hash(mi.getUrl());
            mediaInfoMap.put(hash, mi);
        }
        adapter.notifyDataSetChanged();
        // Both success and error end here, so the footer is hidden whatever the outcome.
        refreshStatus();
    }

    @Override
    public void onError(String code, String error) {
        Snackbar.make(recyclerView, error, Snackbar.LENGTH_LONG).show();
        refreshStatus();
    }

    @Override
    public void initViews() {
        super.initViews();
        parentCode = getIntent().getStringExtra("parentCode");
        setTitle(parentCode);
        // setTitle runs before setContentView here.
        setContentView(R.layout.activity_my_print_list);
        detailInfo = new SearchQuery();
        recyclerView = findViewById(R.id.recyclerView);
        TextView emptyView = findViewById(R.id.txtEmpty);
        layoutManager = new GridLayoutManager(getAppContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        adapter = new MediaDetailAdapter(this, detailInfo.getItems());
        adapter.setMediaMap(mediaInfoMap);
        adapter.setWrongImages(wrongImages);
        adapter.setActionListener(adapterListener);
        adapter.setMode(1);
        adapter.setSourceId(parentCode);
        recyclerView.setAdapter(adapter);
        HeaderFooterSpanSizeLookup headerFooterSpanSizeLookup = new HeaderFooterSpanSizeLookup(adapter, layoutManager);
        // The span lookup is built from the adapter and layout manager, so both must exist first.
        layoutManager.setSpanSizeLookup(headerFooterSpanSizeLookup);
        presenter = new GraphImageResponseHandler(this);
        presenter.setCallback(this);
        loadData();
    }

    private void loadData() {
        detailInfo.reset();
        mediaInfoMap.clear();
        Map<String, String> parames = new HashMap<String, String>();
        // The server tells calls apart by "act"; "code" is the print code from the intent.
        parames.put("act", "getMyPrintListDetail");
        parames.put("code", parentCode);
        presenter.requestGet(AppConfig.ApiUrls.selfMallUrl, parames, MyPrintSearchDetailListActivity.class.getSimpleName());
        // The adapter's list is cleared right after the request is sent, and the grid is redrawn
        // empty until onSuccess fills it.
        refreshAdapter();
    }

    private void refreshAdapter() {
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
    }

    private void refreshStatus() {
        adapter.hideFooter();
        adapter.notifyDataSetChanged();
    }
}
