package com.cyleto.instagramdownloader.activity;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.MyPrintListAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.OrderListNetworkHelper;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.models.MediaMetadata;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.view.RecyclerViewWithEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My print orders: the pending list and the saved print groups from the database, brought up to
 * date from the backend by their codes. A row opens MyPrintDetailListActivity.
 */
public class MyPrintListActivity extends BackActivityBase implements ResultCallback<List<MediaMetadata>> {

    protected RecyclerViewWithEmptyView recyclerView;
    protected MyPrintListAdapter adapter;
    private List<MediaMetadata> printGroups = new ArrayList<MediaMetadata>();
    private OrderListNetworkHelper orderRequest;

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(R.string.my_print_list_title);
        setContentView(R.layout.activity_my_print_list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findViewById(R.id.txtEmpty));
        adapter = new MyPrintListAdapter(this, printGroups);
        recyclerView.setAdapter(adapter);
        orderRequest = new OrderListNetworkHelper(this);
        orderRequest.setCallback(this);
    }

    /**
     * Shows the local list, then asks the backend for the state of the saved groups.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadLocalGroups();
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", "getMyPrintList");
        params.put("code", PrintHelper.getGroupCodes(this));
        orderRequest.requestGet(AppConfig.ApiUrls.selfMallUrl, params, MyPrintListActivity.class.getSimpleName());
    }

    private void loadLocalGroups() {
        printGroups.clear();
        PrintHelper.loadGroupsOnly(this, printGroups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(List<MediaMetadata> orders, String message) {
        PrintHelper.updatePrintGroups(this, orders);
        loadLocalGroups();
    }

    @Override
    public void onError(String code, String message) {
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
    }
}
