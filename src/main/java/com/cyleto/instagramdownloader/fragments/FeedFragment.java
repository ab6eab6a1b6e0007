/*
 * Shows the signed-in account's feed as a paged media list with a story tray above it, and shows a
 * login form instead when no login is stored. Login, pull-to-refresh, scrolling to the end and the
 * checkpoint return all lead into loadFeed, which posts a getFeed request and, for the first page,
 * also reloads the tray through loadStoryTray. onSuccess merges each page into feedInfo and writes
 * the end cursor, token and profile picture URL to preferences, where FollowListFragment reads
 * "userID" and "Csrftoken" back. Every load uses the requesters that configureAdapters creates
 * before it calls updateLoginState.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.CheckActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.adapter.FooterLoadingAdapter;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.adapter.StoryAdapter;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.MediaListFragmentBase;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.control.MediaListRequest;
import com.cyleto.instagramdownloader.control.MediaPageHandler;
import com.cyleto.instagramdownloader.control.PasswordStore;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.VisibilityListener;
import com.cyleto.instagramdownloader.models.MediaListState;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaPage;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的Feed
 */

public class FeedFragment extends MediaListFragmentBase implements ResultCallback<MediaPage> {

    /**
     * Paging state and items of the feed: tag is sent as lastEndCursor, cursor as cSRFToken, query
     * as the user name, and page and hasMore drive paging; onSuccess updates all of them from each
     * response.
     */
    protected MediaPage feedInfo = new MediaPage();

    private BaseResponseHandler<MediaPage> feedRequester;

    /**
     * Handed to both adapters together with the story items; tapping the own-story entry reloads
     * the tray.
     */
    private StoryAdapter.MyStoryListener trayListener;
    /**
     * Null until initLoginView inflates the login stub, so code checks it before touching the
     * login views.
     */
    protected View loginView;
    private LinearLayout loadingView;
    private AppCompatEditText usernameEdit;
    private AppCompatEditText passwordEdit;
    private AppCompatButton loginButton;

    /**
     * Fields are set directly rather than through arguments, and dataList is assigned the list
     * returned by feedInfo.getItems(), the same call onSuccess uses to append each page.
     */
    public static FeedFragment newInstance(DownloadMediaListener mediaListener, VisibilityListener visibilityListener, BaseActivity activity) {

        FeedFragment fragment = new FeedFragment();
        fragment.mediaListener = mediaListener;
        fragment.visibilityListener = visibilityListener;
        fragment.activity = activity;
        fragment.dataList = fragment.feedInfo.getItems();
        return fragment;
    }

    /**
     * Posts getFeed for the next page: page is sent as feedInfo's page plus one, together with the
     * tag, cursor and stored user name, and the reply arrives in onSuccess or onError.
     */
    private void loadFeed(String password) {

        // 第一页时同时加载快拍列表
        if ((feedInfo.getPage() + 1) == 1) {
            loadStoryTray(PrefUtil.getString(getContext(), "password"));

            // getActivity() is null while detached, so the toolbar lookup runs only when added.
            if (isAdded()) {
                openLoadingRes(getActivity().findViewById(R.id.toolbar), R.string.main_fragment_myfeed, true);
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("act", "getFeed");
        params.put("userName", feedInfo.getQuery());
        params.put("password", password);
        params.put("lastEndCursor", feedInfo.getTag());
        params.put("page", (feedInfo.getPage() + 1) + "");
        params.put("cSRFToken", feedInfo.getCursor());
        feedRequester.requestPost(AppConfig.ApiUrls.insApiUserUrl, params, "FeedFragment");

        ((FooterLoadingAdapter) recyclerView.getAdapter()).showLoadingFooter();
        // The loading footer stays until onSuccess or onError hides it; loading marks the request
        // as in flight for the base class.
        loading = true;
    }

    /**
     * Items of the story tray; index 0 is the "myStory" placeholder that loadStoryTray adds and
     * refreshStory updates.
     */
    protected MediaListState storyInfo = new MediaListState();
    private BaseResponseHandler<MediaListState> storyRequester;

    /**
     * Clears the tray, puts a loading placeholder with id "myStory" and the stored profile picture
     * first, redraws it, then posts getReelsTrayFeed; StoryCallback appends the results after the
     * placeholder.
     */
    private void loadStoryTray(String password) {
        storyInfo.reset();
        MediaInfo info = new MediaInfo();
        info.setId("myStory");
        info.setTitle(getString(R.string.loading));
        info.setUserName(getString(R.string.loading));
        info.setLoading(true);
        info.setOwnerProfilePicUrl(PrefUtil.getString(getContext(), "profile_pic_url", ""));
        storyInfo.getItems().add(info);
        ((MediaInfoAdapter) recyclerView.getAdapter()).getStoryAdapter().notifyDataSetChanged();
        Map<String, String> params = new HashMap<>();
        params.put("act", "getReelsTrayFeed");
        params.put("userName", feedInfo.getQuery());
        params.put("password", password);
        params.put("cSRFToken", feedInfo.getCursor());
        storyRequester.requestPost(AppConfig.ApiUrls.insApiUserUrl, params, "FeedFragment");
    }
    /**
     * Clears the stored user name and password, shows the login form, inflating it if needed, and
     * hides the feed list.
     */
    private void logout() {
        PrefUtil.setString(activity, "userName", "");
        PrefUtil.setString(activity, "password", "");
        initLoginView();
        if (loginView != null) {
            loginView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.GONE);
    }
    /**
     * Empties both login fields, hides the login and loading views and shows the feed list.
     */
    private void showFeedView() {
        if (loginView != null) {
            passwordEdit.setText("");
            usernameEdit.setText("");
            loadingView.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the login form at most once: a ViewStub leaves the hierarchy when inflated, so
     * later calls find no stub and return with the existing loginView; with no rootView nothing is
     * inflated.
     */
    private void initLoginView() {
        if (rootView == null)
            return;

        ViewStub stub = rootView.findViewById(R.id.vsLogin);
        if (stub == null)
            return;

        loginView = stub.inflate();
        usernameEdit = loginView.findViewById(R.id.edtUsername);
        passwordEdit = loginView.findViewById(R.id.edtPassword);
        loginButton = loginView.findViewById(R.id.btnSumit);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getCurrentFocus() can return null when nothing has focus; the catch keeps
                    // that from stopping the login.
                    IBinder windowToken = activity.getCurrentFocus().getWindowToken();
                    if (windowToken != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Values are trimmed, so input of only spaces counts as empty and shows the
                // matching Snackbar instead of logging in.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                if (username.equals("")) {
                    Snackbar.make(((MainActivity) getActivity()).getSnackbarView(), "请填写用户名", Snackbar.LENGTH_LONG).show();
                    return;
                } else if (password.equals("")) {
                    Snackbar.make(((MainActivity) getActivity()).getSnackbarView(), "请填写密码", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The user name goes to preferences and the query, the password to PasswordStore;
                // loadFeed then gets the value read from the "password" preference, and the
                // loading overlay stays until onSuccess or onError hides it.
                PrefUtil.setString(getContext(), "userName", username);
                PasswordStore.savePassword(activity, password);
                feedInfo.setQuery(username);
                loadFeed(PrefUtil.getString(getContext(), "password", ""));
                loadingView.setVisibility(View.VISIBLE);
            }
        });

        loadingView = loginView.findViewById(R.id.llLoading);

    }
    /**
     * Runs after the tray request ends either way: if the first item is still the "myStory"
     * placeholder it leaves the loading state and shows the click-to-refresh text with the current
     * profile picture URL.
     */
    private void refreshStory() {

        if (storyInfo.getItems().size() > 0) {
            MediaInfo info = storyInfo.getItems().get(0);
            if (info.getId().equals("myStory")) {
                info.setLoading(false);
                info.setTitle(getString(R.string.click_refresh));
                info.setUserName(getString(R.string.click_refresh));
                info.setOwnerProfilePicUrl(PrefUtil.getString(getContext(), "profile_pic_url", ""));
            }
        }
        ((MediaInfoAdapter) recyclerView.getAdapter()).getStoryAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSuccess(MediaPage result, String message) {

        if (result != null) {
            // Count before this page is added, so the ad loader knows where new items start; with
            // 20 items before and 12 returned, the new ones sit at 20 to 31.
            int oldCount = feedInfo.getItems().size();

            // An empty string means unchanged: end cursor, cursor, query and source overwrite
            // stored values only when non-empty, while tag, page and hasMore are always taken
            // over.
            if (!result.getEndCursor().equals("")) {
                feedInfo.setEndCursor(result.getEndCursor());
                PrefUtil.setString(getContext(), "userID", result.getEndCursor());
            }
            // Checked before setTag below, so it sees the tag this request was sent with; an empty
            // tag tells MainActivity that the first feed page arrived.
            if (feedInfo.getTag().equals(""))
            {
                ((MainActivity)activity).onFirstFeedLoaded();
            }
            feedInfo.getItems().addAll(result.getItems());
            if (!result.getCursor().equals("")) {
                feedInfo.setCursor(result.getCursor());
                PrefUtil.setString(getContext(), "Csrftoken", result.getCursor());
            }
            if (!result.getQuery().equals(""))
                feedInfo.setQuery(result.getQuery());
            if (!result.getSource().equals("")) {
                feedInfo.setSource(result.getSource());
                PrefUtil.setString(getContext(), "profile_pic_url", result.getSource());
            }
            feedInfo.setTag(result.getTag());
            feedInfo.setPage(result.getPage());
            feedInfo.setHasMore(result.isHasMore());

            gridAdapter.notifyDataSetChanged();
            if (refreshListener.getStatusListener() != null)
                refreshListener.getStatusListener().onResult("加载成功");
            adLoader.loadAd(result.getPage(), oldCount, feedInfo.getItems(), (MediaInfoAdapter) recyclerView.getAdapter(), refreshListener);
        }
        // Runs even when result is null, so the footer, refresh spinner and loading views are
        // cleared and the feed list shown after every reply.
        dispatchStatus(message);
        ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
        // hasMore also gates loadNextPage, so once it is false no further pages are requested.
        if (!feedInfo.isHasMore())
            ((FooterLoadingAdapter) recyclerView.getAdapter()).noMoreItems();
        refreshLayout.setRefreshing(false);
        hideLoading();
        showFeedView();

    }

    @Override
    public void onError(String code, String error) {
        ((HeaderFooterAdapter) recyclerView.getAdapter()).hideFooter();
        refreshLayout.setRefreshing(false);
        hideLoading();
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (code.equals("41000")) {
            logout();
        }
        if (code.equals("204")) {
            Intent intent = new Intent(getActivity(), CheckActivity.class);
            intent.putExtra("checkType", error);
            getActivity().startActivityForResult(intent, 2);
        }
        if (refreshListener.getStatusListener() != null)
            refreshListener.getStatusListener().onError(error);

        dispatchStatus(error);
        Snackbar.make(((MainActivity) getActivity()).getSnackbarView(), error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onRefresh() {
        feedInfo.resetPaging();
        if (AccountHelper.isLoggedIn(activity))
            loadFeed(PrefUtil.getString(getContext(), "password"));
    }

    /**
     * Loads the feed again from its first page once the account checkpoint is passed, as the login
     * button does: after a first login's checkpoint no userID is stored yet.
     */
    public void reloadAfterCheckpoint() {
        feedInfo.resetPaging();
        loadFeed(PrefUtil.getString(getContext(), "password"));
    }

    @Override
    protected void loadNextPage() {
        if (feedInfo.isHasMore())
            loadFeed(    PrefUtil.getString(getContext(), "password", ""));
    }

    @Override
    protected void configureAdapters() {
        trayListener = new StoryAdapter.MyStoryListener() {
            @Override
            public void onMyStoryClick() {
                loadStoryTray(PrefUtil.getString(getContext(), "password"));
            }
        };
        gridAdapter.setLayoutType(4);
        gridAdapter.setMediaDetail(new MediaDetail());
        gridAdapter.setData(storyInfo.getItems(), trayListener);

        listAdapter.setLayoutType(4);
        listAdapter.setHeader(new MediaDetail());
        listAdapter.setData(storyInfo.getItems(), trayListener);
        feedRequester = new MediaPageHandler(getContext());
        feedRequester.setCallback(this);
        storyRequester = new MediaListRequest(getContext());
        storyRequester.setCallback(new StoryCallback());
        updateLoginState();
    }
    /**
     * Without a stored login it shows the form and clears feedInfo; with one it shows the feed,
     * sets the query to the stored user name and loads.
     */
    public void updateLoginState() {
        if (!AccountHelper.isLoggedIn(activity)) {
            logout();
            feedInfo.reset();
        } else {
            showFeedView();
            feedInfo.setQuery(PrefUtil.getString(getContext(), "userName", ""));
            loadFeed(    PrefUtil.getString(getContext(), "password", ""));
        }
    }


    /**
     * Receives the tray reply apart from the feed callback; an error still calls refreshStory so
     * the placeholder leaves the loading state.
     */
    private class StoryCallback implements ResultCallback<MediaListState> {

        @Override
        public void onSuccess(MediaListState result, String message) {
            if (result != null) {
                storyInfo.getItems().addAll(result.getItems());
                FeedFragment.this.refreshStory();
            }
        }

        @Override
        public void onError(String code, String error) {

            FeedFragment.this.refreshStory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Returns without a menu while detached from its activity.
        if (getActivity() == null)
            return;
        getActivity().getMenuInflater().inflate(R.menu.menu_media_list, menu);
        configureMenu(menu);
    }



    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so analytics count each visible period under the
        // class name.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }
}
