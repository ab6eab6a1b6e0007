/*
 * Shows one account's profile header and its paged media feed, and lets the user follow or
 * unfollow that account or pass single images to the download listener. All paging state lives in
 * one MediaBundle. loadPage reads its page number, cursor and token fields into a POST request.
 * onSuccess, the callback for that request, appends the returned items to the same list the base
 * class displays and writes the new cursor, page and profile data back into the bundle. Refresh
 * resets the bundle and loads again, while scrolling near the end loads the next page unless a
 * request is still pending.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.SearchInserActivity;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.MediaListFragmentBase;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.control.FollowNetworkHelper;
import com.cyleto.instagramdownloader.control.GroupDao;
import com.cyleto.instagramdownloader.control.UserDataRequest;
import com.cyleto.instagramdownloader.control.UserMediaResponseHandler;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.DownloadState;
import com.cyleto.instagramdownloader.models.MediaBundle;
import com.cyleto.instagramdownloader.models.MediaGroup;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the result callback of its own page loader, so onSuccess and onError below
 * handle media page responses only; follow and search responses go to their own anonymous
 * callbacks.
 */
public class ViewMediaOfUserFragment extends MediaListFragmentBase implements ResultCallback<MediaBundle> {

    /**
     * Holds both request state and accumulated results: the item list, the profile info used as
     * the list header, the cursor kept in the thumbnail field, the token kept in url, the referer
     * kept in title, the page number and the finished flag.
     */
    private MediaBundle mediaList = new MediaBundle();

    private MediaInfoAdapter.OnInsertListener followListener;
    private MediaInfoAdapter.OnDownloadListener downloadListener;


    /**
     * Posts media page requests and reports back to this fragment's onSuccess and onError, wired
     * in onCreate.
     */
    protected BaseResponseHandler<MediaBundle> loader;
    /**
     * Posts follow and unfollow actions; its result callback, set in onCreate, flips the followed
     * flag in the header info.
     */
    private BaseResponseHandler<String> followLoader;


    /**
     * Used as the caption of the first-page loading indicator, while page requests send the bundle
     * info's user name instead, which onSuccess may overwrite with the server's value.
     */
    private String userName = "";

    /**
     * Sets fields directly on the new instance and seeds the header info with the user name, so
     * the very first page request already carries authorName before any user id is known.
     */
    public static ViewMediaOfUserFragment create(BaseActivity activity, DownloadMediaListener downloadMediaListener, String userName) {
        ViewMediaOfUserFragment instance = new ViewMediaOfUserFragment();
        instance.mediaListener = downloadMediaListener;
        instance.activity = activity;
        instance.userName = userName;
        instance.mediaList.getInfo().setUserName(userName);
        return instance;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_media;
    }


    private void showSearchDialog(final String inSearchName, final int count) {
        final ResultCallback searchCallback = new ResultCallback<MediaGroup>() {

            @Override
            public void onSuccess(MediaGroup data, final String msg) {
                recyclerView.getAdapter().notifyDataSetChanged();
                if (data.items.size() > 0) {
                    new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.tip)).setMessage(msg)
                            .setNegativeButton(getResources().getString(R.string.no), null).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), SearchInserActivity.class);
                            intent.putExtra("keyWord", inSearchName);
                            getContext().startActivity(intent);
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.tip)).setMessage(msg).setPositiveButton(getResources().getString(R.string.ok), null).show();

                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                recyclerView.getAdapter().notifyDataSetChanged();
                Snackbar.make(recyclerView, errorMsg, Snackbar.LENGTH_LONG).show();
            }
        };
        // Searches by name and follower count, posting to the user endpoint with act=searchInsers,
        // e.g. a count of 1500 is sent as the string "1500".
        BaseResponseHandler<MediaGroup> searchLoader = new UserDataRequest(getContext(), -1, null);
        searchLoader.setCallback(searchCallback);
        final Map<String, String> requestMap = new HashMap<>();
        requestMap.put("userName", inSearchName);
        requestMap.put("followbyCount", count + "");
        searchLoader.requestPost(AppConfig.ApiUrls.insUserUrl +
                "?act=searchInsers", requestMap, "ViewMediaOfUserFragment");
    }

    @Override
    protected void onRefresh() {
        Logger.log("loadFirstPage");
        mediaList.reset();
        loadPage();
    }

    @Override
    protected void loadNextPage() {
        Logger.log("loadLastPage");
        loadPage();
    }


    private void loadPage() {

        // A stored page of 0 means this request is for page 1, so only a first load or refresh
        // shows the loading indicator over the toolbar; isAdded guards the getActivity call.
        if (mediaList.getPage() + 1 == 1 && isAdded()) {
            startLoading(getActivity().findViewById(R.id.toolbar), userName);
        }
        Map<String, String> requestMap = new HashMap<>();
        Logger.log("mDataInfo.getUsername()>>>" + mediaList.getInfo().getUserName());
        requestMap.put("act", "getMediaListByUserName");
        // The user id stays empty until a response fills it in, so the first request relies on
        // authorName to identify the account.
        requestMap.put("userID", mediaList.getInfo().getUserId());
        requestMap.put("authorName", mediaList.getInfo().getUserName());
        // Cursor, page and token all come from the previous response; with stored page 2 the
        // request asks for page 3 after the cursor saved by onSuccess.
        requestMap.put("lastEndCursor", mediaList.getThumbnail());
        requestMap.put("page", (mediaList.getPage() + 1) + "");
        requestMap.put("cSRFToken", mediaList.getUrl());

        // The stored login name is sent both as viewName and as userName, next to the stored
        // password, read fresh from preferences on each request.
        requestMap.put("viewName", PrefUtil.getString(getContext(),"userName", ""));
        requestMap.put("referer", mediaList.getTitle());

        requestMap.put("userName", PrefUtil.getString(getContext(),"userName", ""));
        requestMap.put("password", PrefUtil.getString(getContext(),"password", ""));

        loader.requestPost(AppConfig.ApiUrls.mediaUrl, requestMap, "ViewMediaOfUserFragment");
        ((MediaInfoAdapter) recyclerView.getAdapter()).showFooter();
        loading = true;
    }

    @Override
    protected void configureAdapters() {
        super.configureAdapters();
        // Both adapters share the same header info object, so profile fields written by onSuccess
        // appear after the next notifyDataSetChanged without setting the header again.
        gridAdapter.setHeader(mediaList.getInfo());
        gridAdapter.setLayoutType(1);
        // The listeners are passed as they are at call time, so they need to be assigned in
        // onCreate before the base class configures the adapters.
        gridAdapter.setInsertListener(followListener);
        gridAdapter.setDownloadListener(downloadListener);

        listAdapter.setHeader(mediaList.getInfo());
        listAdapter.setLayoutType(1);
        listAdapter.setInsertListener(followListener);
        listAdapter.setDownloadListener(downloadListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The base class's dataList and the bundle's item list are the same list object, so the
        // appends in onSuccess are what the adapters show.
        dataList = mediaList.getItems();
        loader = new UserMediaResponseHandler(getContext());
        loader.setCallback(this);

        followLoader = new FollowNetworkHelper(getContext());
        followLoader.setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                // The server gives no new state back, so the local flag is simply inverted; a
                // success after a follow request sets it true and after an unfollow sets it false.
                mediaList.getInfo().setFollowed(!mediaList.getInfo().isFollowed());
                String tip = "关注";
                if (mediaList.getInfo().isFollowed() == false) {
                    tip = "取消关注";
                    // After an unfollow, a placeholder AccountInfo carrying only the user id is
                    // saved under a fixed group key with the INVALID_VALUE state.
                    HashMap<String, AccountInfo> groupMap = new HashMap<String, AccountInfo>();
                    final String othersName = "unFollowedAlex";
                    AccountInfo info = new AccountInfo();
                    info.setUserId(mediaList.getInfo().getUserId());
                    groupMap.put(othersName, info);
                    GroupDao.saveFollowUsersToGroup(getContext(), groupMap, DownloadState.INVALID_VALUE);
                }
                // The tip reads follow or unfollow according to the new flag, followed by the
                // account's full name; redrawing the list updates the header's follow control.
                Snackbar.make(recyclerView, "已经" + tip + mediaList.getInfo().getFullName(), Snackbar.LENGTH_LONG).show();
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Snackbar.make(recyclerView, errorMsg, Snackbar.LENGTH_LONG).show();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        followListener = new MediaInfoAdapter.OnInsertListener() {

            @Override
            public void onInsertChanged(boolean newInsertStatus) {
                // Without a login the follow control cannot act; answering no starts the account
                // search for this name and follower count, answering yes only shows a login hint.
                if (!AccountHelper.isLoggedIn(activity)) {
                    new AlertDialog.Builder(getContext()).setTitle(getResources().getString(R.string.tip)).setMessage(R.string.have_instagram_account).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSearchDialog(mediaList.getInfo().getUserName(), mediaList.getInfo().getFollowerCount());
                        }
                    }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Snackbar.make(recyclerView, R.string.go_to_login_tip, Snackbar.LENGTH_LONG).show();
                            // The follow flag was not changed, so rebinding the rows puts the
                            // header's follow control back to the model's state.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }).show();
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    // The requested state comes from the adapter's control, not from the current
                    // flag, so the flag is only inverted once the server reports success.
                    if (newInsertStatus) {
                        map.put("act", "follow");
                    } else {
                        map.put("act", "unfollow");
                    }
                    map.put("userID", mediaList.getInfo().getUserId());
                    map.put("password", PrefUtil.getString(getContext(),"password", ""));
                    map.put("userName", PrefUtil.getString(getContext(),"userName", ""));
                    // The token saved in the bundle's url field by the latest page response is
                    // reused for the follow action.
                    map.put("cSRFToken", mediaList.getUrl());
                    followLoader.requestPost(AppConfig.ApiUrls.userUrl, map, "ViewMediaOfUserFragment");
                }

            }
        };
        downloadListener = new MediaInfoAdapter.OnDownloadListener() {
            @Override
            public void onDownload(String fileName, String url) {
                // Wraps the single URL as a one-item, non-video image post whose id and shortcode
                // are the file name, matching the map shape the download listener takes for whole
                // posts.
                HashMap<String, MediaInfo> groupMap = new HashMap<>();
                MediaInfo info = new MediaInfo();
                info.setId(fileName);
                info.setThumbnailUrl(url);
                info.setIsVideo(0);
                info.setTitle(url + "");
                List<MediaInfoItem> items = new ArrayList<>();
                MediaInfoItem item = new MediaInfoItem();
                item.setTypeName("GraphImage");
                item.setThumbnailUrl(url);
                item.setDisplayUrl(url);
                item.setTitle("");
                item.setId(fileName + "");
                item.setShortcode(fileName);
                item.setWidth(0);
                items.add(item);
                info.setItems(items);
                // The map key is the hash of the file name, so two downloads with the same file
                // name produce the same key.
                groupMap.put(HashUtil.hash(info.getId()), info);
                mediaListener.onMediaLoaded(groupMap);

            }
        };
    }

    @Override
    public void onSuccess(MediaBundle data, String msg) {
        try{
            if (data != null) {
                // Remembers where the new items begin; with 12 items already shown and 12
                // returned, the ad loader gets start index 12 and a list of 24.
                int startIndex = mediaList.getItems().size();
                mediaList.getItems().addAll(data.getItems());
                // Empty token or referer values in a response leave the saved ones unchanged, so a
                // page without them keeps using the previous ones.
                if (!data.getUrl().equals("")) {
                    mediaList.setUrl(data.getUrl());
                }
                if (!data.getTitle().equals("")) {
                    mediaList.setTitle(data.getTitle());
                }
                // Profile fields are copied only when the response carries a non-empty user id,
                // and are copied one by one into the existing info object because the adapters
                // hold that object as their header.
                if (data.getInfo() != null && !data.getInfo().getUserId().equals("")) {
                    mediaList.getInfo().setUserId(data.getInfo().getUserId());
                    mediaList.getInfo().setAvatarUrl(data.getInfo().getAvatarUrl());
                    mediaList.getInfo().setFullName(data.getInfo().getFullName());
                    mediaList.getInfo().setBiography(data.getInfo().getBiography());
                    mediaList.getInfo().setUserName(data.getInfo().getUserName());
                    mediaList.getInfo().setMediaCount(data.getInfo().getMediaCount());
                    mediaList.getInfo().setFollowerCount(data.getInfo().getFollowerCount());
                    mediaList.getInfo().setFollowingCount(data.getInfo().getFollowingCount());
                    mediaList.getInfo().setIsVerified(data.getInfo().getIsVerified());
                    mediaList.getInfo().setFollowed(data.getInfo().isFollowed());
                }
                // Cursor, page and finished flag are always overwritten, unlike the token and
                // referer above.
                mediaList.setThumbnail(data.getThumbnail());
                mediaList.setPage(data.getPage());
                mediaList.setFinished(data.isFinished());

                recyclerView.getAdapter().notifyDataSetChanged();
                // The status listener is optional and may be absent.
                if (refreshListener.getStatusListener() != null) {
                    refreshListener.getStatusListener().onResult("加载成功");
                }
                adLoader.loadAd(data.getPage(), startIndex, mediaList.getItems(), (MediaInfoAdapter) recyclerView.getAdapter(), refreshListener);
            }
            ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
            refreshLayout.setRefreshing(false);
            hideLoading();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            dispatchStatus(msg);
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // Clears the same loading views as onSuccess and forwards the error text to the optional
        // status listener; dispatchStatus runs in finally whatever happens before it.
        try {
            Snackbar.make(recyclerView, errorMsg, Snackbar.LENGTH_LONG).show();
            ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
            refreshLayout.setRefreshing(false);
            hideLoading();
            if (refreshListener.getStatusListener() != null) {
                refreshListener.getStatusListener().onError(errorMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            dispatchStatus(errorMsg);
        }
    }

    @Override
    public void onScrollNearEnd() {
        // The loading flag set in loadPage stops a second request while one is pending.
        if (!loading) {
            loadNextPage();
        }
    }

    @Override
    protected void copyInsUsername() {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("ins账号", mediaList.getInfo().getUserName());
// 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);

        // The toast shows the copied user name after the fixed prefix text.
        Toast.makeText(activity, activity.getString(R.string.has_copy_ins_username) + mediaList.getInfo().getUserName(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated only while the fragment is attached to an activity, after the base
        // class has added its own items.
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_fragment_viewmedia, menu);
            configureMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // After copying, control still falls through to the base class, whose return value is
            // passed on.
            case R.id.action_copyname:
                copyInsUsername();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking is keyed by class name and closed here so each visible span pairs with the
        // start recorded in onResume.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the analytics page span that onPause closes.
        MobclickAgent.onPageStart(this.getClass().getName());
    }
}
