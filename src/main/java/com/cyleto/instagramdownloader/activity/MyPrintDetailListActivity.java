package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.HeaderFooterSpanSizeLookup;
import com.cyleto.instagramdownloader.adapter.MediaDetailAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.control.StatusResponseHandler;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.CountedLabel;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.view.RecyclerViewWithEmptyView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos of one print list, from the database: extra parentID is a print group's row id, or
 * -1 for the pending list. The group's status is the adapter's mode (0, the pending list: check
 * and delete locally; 1: delete on the server) and its code the title. A group keeps its photos on
 * the server only (savePrintGroup takes them off the pending list), so a group opens as the server
 * order of its code. The pending list's checked photos are submitted as a new print order.
 */
public class MyPrintDetailListActivity extends BackActivityBase implements ResultCallback<CountedLabel> {

    protected RecyclerViewWithEmptyView recyclerView;
    protected MediaDetailAdapter adapter;
    protected HashMap<String, MediaInfo> mediaInfoMap = new HashMap<String, MediaInfo>();
    private List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
    private int parentID = -1;
    private String code = "";

    protected ToggleListener adapterListener = new ToggleListener() {
        @Override
        public void onStateChanged(boolean on, int position) {
            setTitle(getString(R.string.my_print_list_code, code, mediaInfoMap.size()));
        }
    };

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        parentID = getIntent().getIntExtra("parentID", -1);
        CountedLabel info = PrintHelper.loadPrintInfo(this, parentID);
        code = info.getLabel();
        if (parentID >= 0) {
            Intent intent = new Intent(this, MyPrintSearchDetailListActivity.class);
            intent.putExtra("parentCode", code);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_my_print_list);
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(findViewById(R.id.txtEmpty));
        PrintHelper.loadMediaInfos(this, mediaList, parentID, mediaInfoMap);
        adapter = new MediaDetailAdapter(this, mediaList);
        adapter.setMediaMap(mediaInfoMap);
        adapter.setActionListener(adapterListener);
        adapter.setMode(info.getCount());
        adapter.setSourceId(code);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new HeaderFooterSpanSizeLookup(adapter, layoutManager));
        setTitle(getString(R.string.my_print_list_code, code, mediaInfoMap.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (parentID < 0) {
            getMenuInflater().inflate(R.menu.menu_my_print_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit_print) {
            submitPrintOrder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the checked photos as a new print order (the images field as in PrintHelper's upload);
     * the reply's code and type become a print group.
     */
    private void submitPrintOrder() {
        if (mediaInfoMap.isEmpty()) {
            Snackbar.make(recyclerView, R.string.share_please_select_img_print, Snackbar.LENGTH_LONG).show();
            return;
        }
        try {
            JSONArray images = new JSONArray();
            for (MediaInfo info : mediaInfoMap.values()) {
                JSONObject json = new JSONObject();
                json.put("mediaCode", info.getCode());
                json.put("mediaURL", info.getUrl());
                json.put("width", info.getWidth());
                json.put("height", info.getHeight());
                images.put(json);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("images", URLEncoder.encode(images.toString(), "UTF-8"));
            StatusResponseHandler handler = new StatusResponseHandler(this);
            handler.setCallback(this);
            setMessage("");
            getProgressDialog().show();
            handler.requestPost(AppConfig.ApiUrls.selfMallUrl + "?act=addPrintOrder", params, MyPrintDetailListActivity.class.getSimpleName());
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(CountedLabel order, String message) {
        getProgressDialog().dismiss();
        PrintHelper.savePrintGroup(this, order.getLabel(), order.getCount(), mediaInfoMap);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onError(String errorCode, String message) {
        getProgressDialog().dismiss();
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
    }
}
