package com.cyleto.instagramdownloader.fragments;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.MediaListFragmentBase;
import com.cyleto.instagramdownloader.control.DatabaseBackupTask;
import com.cyleto.instagramdownloader.control.MediaStoreResponseHandler;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.VisibilityListener;
import com.cyleto.instagramdownloader.models.MediaPage;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyInserFeedFragment extends MediaListFragmentBase implements ResultCallback<MediaPage> {

    protected MediaPage feedData;

    private MediaStoreResponseHandler feedLoader;

    private HashMap<Integer,String> userNames = new HashMap<Integer,String>();
    private HashMap<Integer,String> fullNames = new HashMap<Integer,String>();
    private HashMap<Integer,String> avatarUrls = new HashMap<Integer,String>();

    private String inserIds;

    private View tipView;

    public static MyInserFeedFragment newInstance(DownloadMediaListener listener, VisibilityListener visibilityListener, BaseActivity activity) {
        MyInserFeedFragment fragment = new MyInserFeedFragment();
        fragment.mediaListener = listener;
        fragment.visibilityListener = visibilityListener;
        fragment.activity = activity;
        fragment.feedData = new MediaPage();
        fragment.dataList = fragment.feedData.getItems();
        fragment.reloadFromDatabase();
        
        fragment.getContext().getContentResolver().registerContentObserver(InserContract.CONTENT_URI, true, fragment.feedObserver);
        return fragment;
    }

    private void reloadFromDatabase(){
        avatarUrls.clear();
        userNames.clear();
        fullNames.clear();

        Cursor cursor = getContext().getContentResolver().query(InserContract.CONTENT_URI, null, null, null, InserContract.SORT_ORDER);
        if(feedLoader != null){
            feedLoader.setUserNames(userNames);
            feedLoader.setUserAvatars(avatarUrls);
            feedLoader.setUserNickNames(fullNames);
        }

        inserIds = "";

        if(cursor != null){
            if(cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    avatarUrls.put(cursor.getInt(cursor.getColumnIndex(InserContract.COLUMN_USER_ID)), cursor.getString(cursor.getColumnIndex(InserContract.COLUMN_AVATAR_URL)));
                    userNames.put(cursor.getInt(cursor.getColumnIndex(InserContract.COLUMN_USER_ID)), cursor.getString(cursor.getColumnIndex(InserContract.COLUMN_USER_NAME)));
                    fullNames.put(cursor.getInt(cursor.getColumnIndex(InserContract.COLUMN_USER_ID)), cursor.getString(cursor.getColumnIndex(InserContract.COLUMN_FULL_NAME)));

                    inserIds += cursor.getInt(cursor.getColumnIndex(InserContract.COLUMN_USER_ID)) + ",";
                }
                inserIds = inserIds.substring(0, inserIds.length() - 1);
                showFeedList();
            } else {
                showEmptyTip();
            }

            cursor.close();
        }
    }

    private void showEmptyTip(){
        initTipView();

        if(tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void showFeedList(){
        if(tipView != null) {
            tipView.setVisibility(View.GONE);
        }

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadFeed() {
        if(userNames.size() > 0){
            if(feedData.getPage() + 1 == 1 && isAdded()){
                openLoadingRes(getActivity().findViewById(R.id.toolbar), R.string.main_fragment_myinsser, true);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("act", "getMediaListOfMyInsers");
            params.put("inserIDs", getInserIds());
            params.put("lastEndCursor", feedData.getTag());
            params.put("page", (feedData.getPage() + 1) + "");
            feedLoader.requestGet(AppConfig.ApiUrls.insUserUrl, params, "MyInserFeedFragment");

            ((MediaInfoAdapter)recyclerView.getAdapter()).showFooter();
            loading = true;
        }
    }

    private String getInserIds(){
        return inserIds;
    }

    private void initTipView(){
        if(rootView != null){
            ViewStub stub = rootView.findViewById(R.id.vsFindInserTip);
            if(stub != null){
                tipView = stub.inflate();
                AppCompatButton button = tipView.findViewById(R.id.btnGoToInser);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)activity).openInsersActivity();
                    }
                });

                AppCompatButton restoreBtn = tipView.findViewById(R.id.btnRestore);
                restoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatabaseBackupTask databaseBackupTask = new DatabaseBackupTask(getActivity());
                        databaseBackupTask.setRestoreCallback(new DatabaseBackupTask.RestoreCallback() {
                            @Override
                            public void onRestoreSuccess() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadFromDatabase();
                                        loadFeed();
                                    }
                                });
                            }

                            @Override
                            public void onRestoreFailure() {

                            }
                        });
                        databaseBackupTask.execute(new String[]{"restroeDatabase"});
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(MediaPage data, String message) {
        if (data != null) {
            int start = feedData.getItems().size();
            feedData.getItems().addAll(data.getItems());
            if (!data.getCursor().equals("")) {
                feedData.setCursor(data.getCursor());
            }
            if (!data.getEndCursor().equals("")) {
                feedData.setEndCursor(data.getEndCursor());
            }
            if (!data.getQuery().equals("")) {
                feedData.setQuery(data.getQuery());
            }
            feedData.setTag(data.getTag());
            feedData.setPage(data.getPage());
            feedData.setHasMore(data.isHasMore());
            recyclerView.getAdapter().notifyDataSetChanged();

            if (refreshListener.getStatusListener() != null) {
                refreshListener.getStatusListener().onResult("加载成功");
            }
            adLoader.loadAd(data.getPage(), start, feedData.getItems(), (MediaInfoAdapter) recyclerView.getAdapter(), refreshListener);
        }

        dispatchStatus(message);
        ((HeaderFooterAdapter)recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();
    }

    @Override
    public void onError(String code, String message) {
        Snackbar.make(((MainActivity) getActivity()).getSnackbarView(), message, Snackbar.LENGTH_LONG).show();
        ((HeaderFooterAdapter)recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();

        if (refreshListener.getStatusListener() != null) {
            refreshListener.getStatusListener().onError(message);
        }

        dispatchStatus(message);
    }

    private ContentObserver feedObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            reloadFromDatabase();
            if(userNames.size() > 0 && feedData.getItems().size() < 1){
                Logger.log("自动加载 onChange");
                loadFeed();
                Logger.log("loadData>>>>>>>>>>>>");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myinser_feed;
    }

    @Override
    protected void onRefresh() {
        feedData.resetPaging();
        loadFeed();
        Logger.log("onRefresh");
    }

    @Override
    protected void loadNextPage() {
        loadFeed();
    }

    @Override
    protected void configureAdapters() {
        gridAdapter.setLoadMoreThreshold(5);
        listAdapter.setLoadMoreThreshold(5);
        feedLoader = new MediaStoreResponseHandler(getContext());
        feedLoader.setUserNames(userNames);
        feedLoader.setUserNickNames(fullNames);
        feedLoader.setUserAvatars(avatarUrls);
        feedLoader.setCallback(this);

        refreshViewState();

    }

    public void refreshViewState(){
        if(userNames.size() > 0){
            Logger.log("自动加载 initUI");
            loadFeed();
            showFeedList();
        } else {
            showEmptyTip();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(getActivity() != null){
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.menu_media_list, menu);
            configureMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().getContentResolver().unregisterContentObserver(feedObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        Logger.log("onResume>>>>>>>>>>>>>>>");
        if(recyclerView.getAdapter() != null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
