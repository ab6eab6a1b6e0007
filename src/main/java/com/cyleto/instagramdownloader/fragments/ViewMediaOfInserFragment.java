/*
 * Shows a user's media as a paged list with a profile header, and lets the viewer follow or
 * unfollow that user, download a single image and copy the user name. newInstance stores the
 * caller's activity, download handler, user id, title and profile on the fragment. onCreate points
 * the base class's dataList at insertPage's items, creates a FeedParser loader that calls back
 * into this fragment, and builds the two adapter listeners. Refresh and scroll-near-end both go
 * through loadMedia, which sends a GET for the next page. onSuccess merges the reply and onError
 * reports the failure, and both clear the loading indicators.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.MediaListFragmentBase;
import com.cyleto.instagramdownloader.control.FeedParser;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaBundle;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewMediaOfInserFragment extends MediaListFragmentBase implements ResultCallback<MediaBundle> {


    /**
     * insertPage holds all of this screen's state: the accumulated items, the page number, the
     * cursor for the next request (kept in thumbnail) and the user profile shown in the header.
     */
    protected MediaBundle insertPage = new MediaBundle();
    /**
     * Defaults to 1 and is sent as userID in every request, so it must be set through newInstance
     * for the intended user.
     */
    private int userId = 1;
    private String toolbarTitle = "";
    private MediaInfoAdapter.OnInsertListener likeListener;      //喜欢/取消喜欢 监听
    private MediaInfoAdapter.OnDownloadListener downloadListener; // 下载 监听
    /**
     * Created in onCreate; loadMedia dereferences it, so no load may start before onCreate has
     * run.
     */
    protected BaseResponseHandler<MediaBundle> loader;


    public static ViewMediaOfInserFragment newInstance(BaseActivity activity, DownloadMediaListener handler, int userId, String toolbarTitle, MediaDetail mediaInfo) {
        ViewMediaOfInserFragment fragment = new ViewMediaOfInserFragment();
        fragment.mediaListener = handler;
        fragment.activity = activity;
        fragment.userId = userId;
        fragment.toolbarTitle = toolbarTitle;
        // The profile goes into insertPage at once, so loadMedia can log its user name and
        // configureAdapters can hand it to the header before any reply arrives.
        fragment.insertPage.setInfo(mediaInfo);
        return fragment;
    }


    /**
     * 加载用户Feed
     */
    private void loadMedia() {

        // onRefresh relies on reset() returning the page to 0, so only the first request shows the
        // full loading view and later pages show just the list footer. isAdded guards getActivity,
        // which is null while the fragment is detached.
        if (insertPage.getPage() + 1 == 1 && isAdded()) {
            startLoading(getActivity().findViewById(R.id.toolbar), toolbarTitle);
        }
        Map<String, String> params = new HashMap<>();
        Logger.log("wpUserID()>>>"+insertPage.getInfo().getUserName());
        params.put("act", "getMediaListOfUser");
        params.put("userID", userId + "");
        // The cursor sent is the one stored from the previous reply's thumbnail.
        params.put("lastEndCursor", insertPage.getThumbnail());
        // For example, after a reply with page 2 the next request sends page=3.
        params.put("page", (insertPage.getPage() + 1) + ""); //当前页码  第一页page=1
        loader.requestGet(AppConfig.ApiUrls.insUserUrl, params, "ViewMediaOfUserFragment");
        ((MediaInfoAdapter) recyclerView.getAdapter()).showFooter();
        // Marks a request in flight, so onScrollNearEnd does not send a second request for the
        // same page.
        loading = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_media;
    }

    @Override
    protected void onRefresh() {
        insertPage.reset();
        loadMedia();
    }

    @Override
    protected void loadNextPage() {
        loadMedia();
    }

    @Override
    public void onSuccess(MediaBundle data, String message) {

        if (data != null) {
            // oldSize is read before appending, so adLoader gets the index where this reply's
            // items start: 12 items already shown plus 12 new ones gives oldSize 12 and a list of
            // 24.
            int oldSize = insertPage.getItems().size();
            insertPage.getItems().addAll(data.getItems());
            // Cursor and page come from the reply, so the next loadMedia continues after this
            // page.
            insertPage.setThumbnail(data.getThumbnail());
            insertPage.setPage(data.getPage());
            recyclerView.getAdapter().notifyDataSetChanged();
            // Profile fields are copied one by one into the existing info object rather than
            // replacing it, which keeps the object that configureAdapters gave both adapters as
            // header. A null info or an empty user id in the reply leaves the header as it was.
            if (data.getInfo() != null && !data.getInfo().getUserId().equals("")) {
                insertPage.getInfo().setBiography(data.getInfo().getBiography());
                insertPage.getInfo().setFollowingCount(data.getInfo().getFollowingCount());
                insertPage.getInfo().setFollowerCount(data.getInfo().getFollowerCount());
                insertPage.getInfo().setMediaCount(data.getInfo().getMediaCount());
                insertPage.getInfo().setFullName(data.getInfo().getFullName());
                insertPage.getInfo().setAvatarUrl(data.getInfo().getAvatarUrl());
                insertPage.getInfo().setUserId(data.getInfo().getUserId());
                insertPage.getInfo().setUserName(data.getInfo().getUserName());
                insertPage.getInfo().setLastPostTime(data.getInfo().getLastPostTime());
                insertPage.getInfo().setNicknamePinyin(data.getInfo().getNicknamePinyin());
                insertPage.getInfo().setInsId(data.getInfo().getInsId());
                insertPage.getInfo().setIsVerified(data.getInfo().getIsVerified());
            }


            if (refreshListener.getStatusListener() != null) {
                refreshListener.getStatusListener().onResult("加载成功");
            }
            // Ads are placed using the reply's page number and oldSize, after the new items are
            // already in the list.
            adLoader.loadAd(data.getPage(), oldSize, insertPage.getItems(), (MediaInfoAdapter) recyclerView.getAdapter(), refreshListener);
        }
        // Status dispatch and clearing the footer, the refresh spinner and the loading view happen
        // whether or not data was null.
        dispatchStatus(message);
        ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();
    }


    @Override
    public void onError(String code, String message) {

        // Page and cursor are left unchanged, so the next scroll or refresh asks for the same page
        // again.
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
        ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();
        if (refreshListener.getStatusListener() != null) {
            refreshListener.getStatusListener().onError(message);
        }
        dispatchStatus(message);
    }

    @Override
    public void onScrollNearEnd() {
        // Near-end events that arrive while loading is set are ignored, so only one request runs
        // at a time.
        if (!loading) {
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // dataList and insertPage share one list object, so the items appended in onSuccess are
        // the items in dataList.
        dataList = insertPage.getItems();
        loader = new FeedParser(getContext());
        loader.setCallback(this);
        // Both listeners are built here, so configureAdapters must run after onCreate or it would
        // attach null listeners.
        likeListener = new MediaInfoAdapter.OnInsertListener() {
            @Override
            public void onInsertChanged(boolean isLiked) {
                // Following inserts a row with the header user's profile into the InserContract
                // provider, and unfollowing deletes the rows whose user id matches. Either way
                // setFollowed updates the header object and the Snackbar names the user.
                if (isLiked) {
                    ContentValues values = new ContentValues();
                    values.put(InserContract.COLUMN_USER_ID, insertPage.getInfo().getUserId());
                    values.put(InserContract.COLUMN_USER_NAME, insertPage.getInfo().getUserName());
                    values.put(InserContract.COLUMN_FULL_NAME, insertPage.getInfo().getFullName());
                    values.put(InserContract.COLUMN_AVATAR_URL, insertPage.getInfo().getAvatarUrl());
                    values.put(InserContract.COLUMN_FOLLOWS, insertPage.getInfo().getFollowingCount());
                    values.put(InserContract.COLUMN_FOLLOWED_BY, insertPage.getInfo().getFollowerCount());
                    values.put(InserContract.COLUMN_MEDIA_COUNT, insertPage.getInfo().getMediaCount());
                    values.put(InserContract.COLUMN_LAST_POST_TIME, insertPage.getInfo().getLastPostTime());
                    values.put(InserContract.COLUMN_AUTHOR, insertPage.getInfo().getNicknamePinyin());
                    // The row comes from insertPage's info, so it holds the profile last merged by
                    // onSuccess, or the one given to newInstance.
                    ViewMediaOfInserFragment.this.getActivity().getContentResolver().insert(InserContract.CONTENT_URI, values);
                    insertPage.getInfo().setFollowed(true); // 域更新
                    Snackbar.make(recyclerView, "已经将" + insertPage.getInfo().getFullName() + "加入我的偶像", Snackbar.LENGTH_LONG).show();
                } else {
                    ViewMediaOfInserFragment.this.getActivity().getContentResolver().delete(InserContract.CONTENT_URI, InserContract.COLUMN_USER_ID + " = ?  ",
                            new String[]{"" + insertPage.getInfo().getUserId()});
                    insertPage.getInfo().setFollowed(false); // 域更新
                    Snackbar.make(recyclerView, "已经将" + insertPage.getInfo().getFullName() + "移出我的偶像", Snackbar.LENGTH_LONG).show();
                }

                // 刷新列表
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        downloadListener = new MediaInfoAdapter.OnDownloadListener() {
            @Override
            public void onDownload(String pindex,String downloadUrl) {
                // Builds a single-image entry from the tapped URL: id, shortcode and parent id all
                // reuse pindex, isVideo is 0 and the type is GraphImage. The one-entry map is
                // keyed by the URL's hash and passed to mediaListener.
                HashMap<String, MediaInfo> infoMap = new HashMap<>();
                MediaInfo info = new MediaInfo();
                info.setUrl(downloadUrl);
                info.setIsVideo(0);
                info.setId(""+pindex);
                List<MediaInfoItem> mediaInfoItems=new ArrayList<>();
                MediaInfoItem mediaInfoItem=new MediaInfoItem();
                mediaInfoItem.setTypeName("GraphImage");
                mediaInfoItem.setId(""+pindex);
                mediaInfoItem.setShortcode(""+pindex);
                mediaInfoItem.setDisplayUrl(downloadUrl);
                mediaInfoItem.setCaption("");
                mediaInfoItem.setParentId(""+pindex);
                mediaInfoItem.setIsVideo(0);
                mediaInfoItems.add(mediaInfoItem);
                info.setItems(mediaInfoItems);
                infoMap.put(HashUtil.hash(downloadUrl), info);
                mediaListener.onMediaLoaded(infoMap);
            }
        };
    }

    @Override
    protected void configureAdapters() {
        super.configureAdapters();
        // Grid and list adapters get the same header object, layout type and listeners, so
        // switching between them keeps the profile header and the follow and download actions.
        gridAdapter.setHeader(insertPage.getInfo());
        gridAdapter.setLayoutType(3);
        gridAdapter.setInsertListener(likeListener);
        gridAdapter.setDownloadListener(downloadListener);
        listAdapter.setHeader(insertPage.getInfo());
        listAdapter.setLayoutType(3);
        listAdapter.setInsertListener(likeListener);
        listAdapter.setDownloadListener(downloadListener);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            // When getActivity is null, this fragment's menu items are not added.
            getActivity().getMenuInflater().inflate(R.menu.menu_fragment_viewmedia, menu);
            configureMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Copy-name is handled here, and the item still goes to super afterwards, so the base
        // class sees every selection.
        switch (item.getItemId()) {
            case R.id.action_copyname:
                copyInsUsername();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 将ins用户名复制到系统剪贴板
     */
    @Override
    protected void copyInsUsername() {
        //1.拿到剪贴板管理器
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the user name from the header profile, which onSuccess may have refreshed since
        // newInstance.
        ClipData mClipData = ClipData.newPlainText("ins账号", insertPage.getInfo().getUserName());
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        Toast.makeText(activity, activity.getString(R.string.has_copy_ins_username) + insertPage.getInfo().getUserName(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket each visible period under the class
        // name for page statistics.
        MobclickAgent.onPageStart(getClass().getName());        //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
