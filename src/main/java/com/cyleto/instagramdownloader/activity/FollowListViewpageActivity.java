/*
 * Manages the follow-list tabs and the select state they share. pages and titles are parallel
 * lists, with the all-follows page first, the no-group page second and one page per group after
 * them. loadPages rebuilds all three whenever groups change. Select mode is a class-level flag on
 * FollowListFragment, and the users checked on any tab are collected in selectedMap. Moving them
 * to a group has to save first, then leave select mode, which clears the map, and then refresh
 * every page.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.GroupAdapter;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.GroupDao;
import com.cyleto.instagramdownloader.fragments.FollowListFragment;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.DownloadState;
import com.cyleto.instagramdownloader.models.FeedInfo;
import com.cyleto.instagramdownloader.view.GroupPickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * My follow list: tabbed pages of everyone I follow, of those in no group and of each follow group.
 * A long press starts select mode, and the menu moves the checked users into a group; the menu
 * also adds groups and opens the group list (rename, delete, drag to reorder). Started by
 * SetFragment with no extras.
 */
public class FollowListViewpageActivity extends BackActivityBase {
    /**
     * Keyed by user id, so checking the same user on two tabs keeps one entry.
     */
    private final HashMap<String, AccountInfo> selectedMap = new HashMap<>();
    /**
     * Entry i of pages has its tab title at entry i of titles. Positions 0 and 1 are relied on by
     * onFollowListLoaded and refreshFollowLists.
     */
    private final List<FollowListFragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private View snackbarView;

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_follow_list_viewpage);
        setTitle(R.string.toolbar_title_follow_tip);
        // The select flag belongs to FollowListFragment, not to this activity, so it is reset each
        // time the screen is built.
        FollowListFragment.setSelectMode(false);
        snackbarView = findViewById(R.id.clFollowList);
        viewPager = findViewById(R.id.viewpager);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        loadPages();
    }

    /**
     * Builds the pages again from the groups in the database: after a group is added, renamed or
     * deleted.
     */
    private void loadPages() {
        List<DownloadState> groups = new ArrayList<>();
        GroupDao.loadGroups(this, groups);
        // Cleared first so that each rebuild starts from the two fixed pages. Otherwise the lists
        // would keep growing.
        pages.clear();
        titles.clear();
        // The group ids DownloadState.NO_VALUE and INVALID_VALUE mark the all-follows page and the
        // no-group page.
        addPage(DownloadState.NO_VALUE, getString(R.string.follow_tab_all));
        addPage(DownloadState.INVALID_VALUE, getString(R.string.group_none));
        for (DownloadState group : groups) {
            addPage(group.getId(), group.getName());
        }
        // A new adapter is set on every rebuild, so the pager takes the new lists.
        viewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }

    private void addPage(long groupId, String title) {
        pages.add(FollowListFragment.newInstance(this, groupId));
        titles.add(title);
    }

    public View getSnackbarView() {
        return snackbarView;
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Hands what the all-follows page loaded to the no-group page, which filters it.
     */
    public void onFollowListLoaded(long groupId, FeedInfo result, String source) {
        // Only a load by the all-follows page is forwarded, and it goes to pages.get(1), the
        // no-group page.
        if (groupId == DownloadState.NO_VALUE) {
            pages.get(1).onSuccess(result, "notFromServer_DEV");
        }
    }

    /**
     * Every page shows the users' groups again: the all-follows page its labels, the no-group
     * page what the all-follows page holds, a group page its users in the database.
     */
    public void refreshFollowLists() {
        for (FollowListFragment page : pages) {
            // Every page is given the user info held by the all-follows page.
            page.refreshFollowList(pages.get(0).getUserInfo());
        }
    }

    public void enterSelectMode() {
        FollowListFragment.setSelectMode(true);
        notifyPages();
        // Invalidating the menu runs onCreateOptionsMenu again, so the move item shows or hides
        // with the mode.
        supportInvalidateOptionsMenu();
    }

    private void exitSelectMode() {
        FollowListFragment.setSelectMode(false);
        selectedMap.clear();
        notifyPages();
        supportInvalidateOptionsMenu();
    }

    public void setUserChecked(boolean checked, AccountInfo user) {
        if (checked) {
            selectedMap.put(user.getUserId(), user);
        } else {
            selectedMap.remove(user.getUserId());
        }
        // All pages are redrawn, so a user's check mark agrees on every tab.
        notifyPages();
    }

    public HashMap<String, AccountInfo> getSelectedMap() {
        return selectedMap;
    }

    private void notifyPages() {
        for (FollowListFragment page : pages) {
            // A page whose followAdapter is still null is skipped.
            if (page.followAdapter != null) {
                page.followAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // In select mode, back only leaves select mode and returns false. Otherwise it returns
        // true.
        if (FollowListFragment.isSelectMode()) {
            exitSelectMode();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_follow_list, menu);
        // "Move to group" is visible only while select mode is on.
        menu.findItem(R.id.action_move_group).setVisible(FollowListFragment.isSelectMode());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_move_group:
                new GroupPickerDialog(this, new GroupPickerDialog.GroupSelectListener() {
                    @Override
                    public void onGroupSelected(long groupId) {
                        // Saving must come before exitSelectMode, which clears selectedMap.
                        GroupDao.saveFollowUsersToGroup(FollowListViewpageActivity.this, selectedMap, groupId);
                        exitSelectMode();
                        refreshFollowLists();
                    }
                }).show();
                return true;
            case R.id.action_add_group:
                GroupDao.showAddGroupDialog(this, new GroupDao.GroupCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(int position, DownloadState group) {
                        // The pages are rebuilt so that the new group gets its own tab.
                        loadPages();
                    }
                });
                return true;
            case R.id.action_manage_group:
                showGroupList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The groups in a dialog: GroupAdapter renames and deletes them, a drag swaps two groups'
     * order. The pages follow once the dialog closes.
     */
    private void showGroupList() {
        final List<DownloadState> groups = new ArrayList<>();
        GroupDao.loadGroups(this, groups);
        final GroupAdapter adapter = new GroupAdapter(this, groups);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int first = from.getAdapterPosition();
                int second = to.getAdapterPosition();
                // The two groups' stored orders are swapped first, then the in-memory list, then
                // the view. A drag over three rows calls onMove once per step, and each call swaps
                // neighbours: 0↔1, then 1↔2.
                GroupDao.swapGroupOrders(FollowListViewpageActivity.this, groups.get(first).getId(), first,
                        groups.get(second).getId(), second);
                Collections.swap(groups, first, second);
                adapter.notifyItemMoved(first, second);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(list);
        new AlertDialog.Builder(this)
                .setTitle(R.string.manage_group)
                .setView(list)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The pages are rebuilt on dismissal, so renames, deletions and reordering
                        // made in the dialog all show up.
                        loadPages();
                    }
                })
                .show();
    }
}
