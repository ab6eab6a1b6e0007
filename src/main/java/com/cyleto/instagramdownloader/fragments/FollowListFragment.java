/*
 * Shows a paged, pull-to-refresh list of followed accounts whose source depends on groupId:
 * NO_VALUE and INVALID_VALUE fetch pages from the server through loadList and onSuccess, while any
 * other id loads that group's users from GroupDao. NO_VALUE tags each user with a group name and
 * displays it, and INVALID_VALUE keeps only users for which GroupDao.hasFollowUser is false.
 * loadedUserIds keeps a user from being added twice across pages. The follow button, long press
 * and item toggle report back to the hosting activity.
 */
package com.cyleto.instagramdownloader.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.FollowListViewpageActivity;
import com.cyleto.instagramdownloader.adapter.FollowListAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.FollowNetworkHelper;
import com.cyleto.instagramdownloader.control.GroupDao;
import com.cyleto.instagramdownloader.control.UserListNetworkHelper;
import com.cyleto.instagramdownloader.interfaces.ItemLongClickListener;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.listener.OnRcvScrollListener;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.DownloadState;
import com.cyleto.instagramdownloader.models.FeedInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注列表，分页的列表，下拉刷新
 */

public class FollowListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback<FeedInfo> {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    public FollowListAdapter followAdapter;
    protected View rootView;
    private SwipeRefreshLayout refreshLayout;
    private FollowListViewpageActivity activity;
    private FeedInfo userInfo;
    private BaseResponseHandler<FeedInfo> requester;

    /**
     * User ids already added; onSuccess skips any id found here, and onRefresh clears it along
     * with the list.
     */
    private ArrayList<String> loadedUserIds = new ArrayList<>();
    /**
     * Starts true so no scroll-triggered load runs before the first request ends; showLoading and
     * hideLoading keep it in step with the footer.
     */
    private boolean loading = true;
    private int page = 1;

    /**
     * NO_VALUE and INVALID_VALUE select server loading; any other value is a group id read from
     * GroupDao.
     */
    private long groupId = -1;
    /**
     * Static, so select mode is shared by every instance; a long press enters it only while it is
     * off.
     */
    private static boolean selectMode = false;

    public static FollowListFragment newInstance(FollowListViewpageActivity activity, long gid) {
        FollowListFragment fragment = new FollowListFragment();
        fragment.userInfo = new FeedInfo();
        fragment.activity = activity;
        fragment.groupId = gid;
        return fragment;
    }

    public static void setSelectMode(boolean enabled) {
        FollowListFragment.selectMode = enabled;
    }

    public static boolean isSelectMode() {
        return FollowListFragment.selectMode;
    }

    /**
     * The server branch posts followList with the tracking token as lastEndCursor plus the stored
     * token, user id and credentials; the group branch fills the list synchronously from GroupDao
     * and clears loading at once.
     */
    private void loadList() {
        if (groupId == DownloadState.NO_VALUE || groupId == DownloadState.INVALID_VALUE) {
            Map<String, String> params = new HashMap<>();
            params.put("act", "followList");
            params.put("lastEndCursor", userInfo.getTrackingToken());
            params.put("cSRFToken", PrefUtil.getString(activity, "Csrftoken", ""));
            params.put("viewName", PrefUtil.getString(activity, "userName", ""));
            params.put("userID", PrefUtil.getString(activity, "userID", ""));
            params.put("userName", PrefUtil.getString(activity, "userName", ""));
            params.put("password", PrefUtil.getString(activity, "password", ""));
            requester.requestPost(AppConfig.ApiUrls.insApiUserUrl, params, "FollowListFragment");
            showLoading();
        } else {
            // Items are added to the current list, so a reload clears it first, as
            // refreshFollowList does.
            GroupDao.loadFollowUsersInGroup(activity, groupId, userInfo.getItems());
            followAdapter.notifyDataSetChanged();
            hideLoading();
        }
    }

    private void showLoading() {
        loading = true;
        followAdapter.showLoadingFooter();
    }

    private void hideLoading() {
        loading = false;
        followAdapter.hideFooter();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Re-applies group data after groups change; does nothing before the view exists.
     */
    public void refreshFollowList(FeedInfo feeds) {

        if (rootView == null)
            return;

        // With NO_VALUE only the group names of users already listed are read again.
        if (groupId == DownloadState.NO_VALUE) {
            for (AccountInfo tb : userInfo.getItems()) {
                String group_name = GroupDao.getGroupNameOfUser(activity, tb.getUserId());
                tb.setGroupName(group_name);
            }

            followAdapter.notifyDataSetChanged();
        } else if (groupId == DownloadState.INVALID_VALUE) {
            userInfo.getItems().clear();
            for (int i = 0, len = feeds.getItems().size(); i < len; i++) {
                if (!GroupDao.hasFollowUser(activity, feeds.getItems().get(i).getUserId())) {
                    userInfo.getItems().add(feeds.getItems().get(i));
                    loadedUserIds.add(feeds.getItems().get(i).getUserId());
                }
            }
            followAdapter.notifyDataSetChanged();
        } else {
            // A group's list is cleared and reloaded from GroupDao.
            userInfo.getItems().clear();
            loadList();
        }
    }

    @Override
    public void onSuccess(FeedInfo result, String source) {
        if (result != null) {
            for (int i = 0; i < result.getItems().size(); i++) {
                if (!loadedUserIds.contains(result.getItems().get(i).getUserId())) {

                    // Other group ids add nothing here, since their lists come from GroupDao.
                    if (groupId == DownloadState.INVALID_VALUE) {
                        if (!GroupDao.hasFollowUser(activity, result.getItems().get(i).getUserId())) {
                            userInfo.getItems().add(result.getItems().get(i));
                            loadedUserIds.add(result.getItems().get(i).getUserId());
                        }
                    }
                    else if (groupId == DownloadState.NO_VALUE) {
                        String group_name = GroupDao.getGroupNameOfUser(activity, result.getItems().get(i).getUserId());
                        result.getItems().get(i).setGroupName(group_name);
                        userInfo.getItems().add(result.getItems().get(i));
                        loadedUserIds.add(result.getItems().get(i).getUserId());
                    }
                }
            }

            if (!result.getCursor().equals("")) {
                userInfo.setCursor(result.getCursor());
            }

            // Only the NO_VALUE list sets the title: a positive count is formatted into
            // toolbar_title_follow, so 150 fills in "150", otherwise the tip title is shown.
            if (groupId != DownloadState.INVALID_VALUE) {
                if (groupId == DownloadState.NO_VALUE) {
                    if (result.getCount() > 0) {
                        userInfo.setCount(result.getCount());
                        if (isAdded())
                            activity.setToolbarTitle(String.format(getString(R.string.toolbar_title_follow), result.getCount() + ""));
                    } else if (isAdded()) {
                        activity.setToolbarTitle(String.format(getString(R.string.toolbar_title_follow_tip)));
                    }
                }
            }


            if (!result.getLastId().equals("")) {
                userInfo.setLastId(result.getLastId());
            }
            // Tracking token and hasNext are always replaced, so the next loadList continues from
            // this page and onLoadMore stops when hasNext is false.
            userInfo.setTrackingToken(result.getTrackingToken());
            userInfo.setHasNext(result.isHasNext());

            // followAdapter exists only after onCreateView; before that items are kept but loading
            // is not cleared.
            if (followAdapter != null) {
                followAdapter.notifyDataSetChanged();
                hideLoading();
            }
            if (!source.equals("notFromServer_DEV")) {
                if (isAdded()) {
                    activity.onFollowListLoaded(groupId, result, source);
                }
            }
        }
    }

    public FeedInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Any failure shows the error text and clears loading, so scrolling can try again.
     */
    @Override
    public void onError(String code, String error) {
        Snackbar.make(activity.getSnackbarView(), error, Snackbar.LENGTH_LONG).show();
        hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are built once and reused when the view is requested again; the
        // first loadList runs here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_followlist, container, false);

            requester = new UserListNetworkHelper(activity);
            requester.setCallback(this);
            //下拉刷新
            refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.holo_purple,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            followAdapter = new FollowListAdapter(activity, activity, userInfo.getItems());
            // Group names are shown only for NO_VALUE, the list that onSuccess and
            // refreshFollowList fill with group names.
            if (groupId == DownloadState.NO_VALUE) {
                followAdapter.setShowHashtag(true);
            } else {
                followAdapter.setShowHashtag(false);
            }
            followAdapter.setFollowActionListener(new FollowListAdapter.OnFollowClickListener() {
                @Override
                public void onFollowClick(int position, boolean isFollow) {
                    // A new requester per click; its request code is the row position, which comes
                    // back as the result string on success and as the code on error to find the
                    // row again.
                    FollowNetworkHelper requester = new FollowNetworkHelper(activity);
                    requester.setRequestCode(position);
                    requester.setCallback(new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result, String message) {
                            int position = Integer.parseInt(result);

                            String msg_text;
                            String user_name = userInfo.getItems().get(position).getUsername();
                            userInfo.getItems().get(position).setLoading(false);
                            // The follow flag is flipped; an unfollowed user is saved into the
                            // INVALID_VALUE group and the activity refreshes its lists.
                            userInfo.getItems().get(position).setFollowed(!userInfo.getItems().get(position).isFollowed());
                            if (userInfo.getItems().get(position).isFollowed()) {
                                msg_text = "关注";
                            } else {
                                msg_text = "取消关注";
                                HashMap<String, AccountInfo> users = new HashMap<String, AccountInfo>();
                                AccountInfo info = new AccountInfo();
                                info.setUserId(userInfo.getItems().get(position).getUserId());
                                users.put("unFollowedDev", info);
                                GroupDao.saveFollowUsersToGroup(activity, users, DownloadState.INVALID_VALUE);
                                if (isAdded())
                                    activity.refreshFollowLists();
                            }

                            Snackbar.make(activity.getSnackbarView(), "已经" + msg_text + user_name, Snackbar.LENGTH_LONG).show();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String code, String error) {
                            int position = Integer.parseInt(code);
                            userInfo.getItems().get(position).setLoading(false);
                            Snackbar.make(activity.getSnackbarView(), error, Snackbar.LENGTH_LONG).show();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });

                    Map<String, String> params = new HashMap<>();

                    if (isFollow)
                        params.put("act", "follow");
                    else
                        params.put("act", "unfollow");
                    params.put("userID", userInfo.getItems().get(position).getUserId());
                    params.put("password", PrefUtil.getString(activity, "password", ""));
                    params.put("userName", PrefUtil.getString(activity, "userName", ""));
                    params.put("cSRFToken", PrefUtil.getString(activity, "Csrftoken", ""));
                    requester.requestPost(AppConfig.ApiUrls.insApiUserUrl, params, "FollowListFragment");
                    // The row shows loading until either callback clears it.
                    userInfo.getItems().get(position).setLoading(true);
                    followAdapter.notifyDataSetChanged();
                }
            });
            followAdapter.setItemLongClickListener(new ItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View v, int position) {
                    // Starts select mode and checks the pressed user only when select mode is off;
                    // the event is consumed either way.
                    if (!selectMode) {
                        if (isAdded()) {
                            activity.enterSelectMode();
                            activity.setUserChecked(true, userInfo.getItems().get(position));
                        }
                    }
                    return true;
                }
            });
            followAdapter.setItemClickListener(new ToggleListener() {
                @Override
                public void onStateChanged(boolean checked, int position) {
                    if (isAdded())
                        activity.setUserChecked(checked, userInfo.getItems().get(position));
                }
            });
            recyclerView.setAdapter(followAdapter);
            recyclerView.addOnScrollListener(new OnRcvScrollListener() {
                @Override
                public void onLoadMore() {
                    // Ignored while a request is in flight; when there is no next page a Snackbar
                    // is shown instead.
                    if (!loading) {
                        if (userInfo.isHasNext())
                            loadList();
                        else
                            Snackbar.make(activity.getSnackbarView(), "没有其它关注的人了", Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Refresh is enabled only when the first visible row's top is at or below the
                    // list top; after scrolling, a top of -40 disables it so a downward swipe
                    // scrolls the list back instead.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            });
            loadList();
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        userInfo.reset();
        loadedUserIds.clear();
        loadList();
    }


}
