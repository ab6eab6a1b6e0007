/*
 * Drives FollowListViewpageActivity for the logged-in account: a ViewPager of FollowListFragment
 * pages, checked through their tab titles, the window title and the users each page holds. Toolbar
 * menu actions add groups, move checked users into a group, and rename or delete groups, while a
 * row button unfollows and follows again. Setup resets the server, logs in, builds the activity
 * and waits for the first two pages to fill. Some tests write group state directly through
 * GroupDao and then call refreshFollowLists before the pages reflect it. The dialog helpers idle
 * the main looper so that posted work has run before the next check.
 */
package com.cyleto.instagramdownloader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.control.GroupDao;
import com.cyleto.instagramdownloader.fragments.FollowListFragment;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.DownloadState;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My follow list as SetFragment opens it, against the stand-in backend, where demo_user follows
 * lily_travel, kim_style and private_bob: its pages, unfollowing, moving users into a group and
 * renaming and deleting a group.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListViewpageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FollowListViewpageActivity activity;
    private ViewPager pager;

    @Before
    public void openAsLoggedInUser() throws Exception {
        MainScreen.resetServer();
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        activity = Robolectric.buildActivity(FollowListViewpageActivity.class,
                new Intent(context, FollowListViewpageActivity.class)).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Every test starts from this state, because names() and row() read page lists that may
        // still be empty before the load ends.
        waitForFollows();
    }

    private void waitForFollows() {
        // Page 1 must have a view too, because row() finds its RecyclerView through getView(),
        // which is null before the fragment is created.
        Wait.until(() -> page(0).getUserInfo().getItems().size() == 3 && page(1).getView() != null);
    }

    /**
     * Index 0 is the list of all follows and 1 the users in no group; later indexes are user-made
     * groups, as the tab assertions below show.
     */
    private FollowListFragment page(int index) {
        return (FollowListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Sorted so comparisons don't depend on the order in which users are returned. For example,
     * lily_travel, kim_style, private_bob becomes kim_style, lily_travel, private_bob.
     */
    private List<String> names(int index) {
        List<String> names = new ArrayList<>();
        for (AccountInfo user : page(index).getUserInfo().getItems()) {
            names.add(user.getUsername());
        }
        Collections.sort(names);
        return names;
    }

    private List<String> tabs() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first AccountInfo whose user name matches exactly, and fails the test with an
     * AssertionError when the page lacks it.
     */
    private AccountInfo user(int pageIndex, String userName) {
        for (AccountInfo user : page(pageIndex).getUserInfo().getItems()) {
            if (user.getUsername().equals(userName)) {
                return user;
            }
        }
        throw new AssertionError(userName + " not on page " + pageIndex);
    }

    /** The row of the user on a page, once the list has laid it out. */
    private View row(int pageIndex, String userName) {
        RecyclerView list = (RecyclerView) page(pageIndex).getView().findViewById(R.id.recyclerView);
        // The row position comes from indexOf on the page's own item list, using the object user()
        // found there, and Rows.at is given that position.
        return Rows.at(list, page(pageIndex).getUserInfo().getItems().indexOf(user(pageIndex, userName)));
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog shown by posted work appear before ShadowDialog's latest
        // dialog is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idles after the click so that work posted by the button's listener has run before the
        // caller checks its results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the group picker (0 is "no group") and confirms. */
    private void moveCheckedUsersTo(int entry) {
        // Acts on the users already checked: the first by a long-click, and any further ones by
        // plain clicks while select mode is on.
        shadowOf(activity).clickMenuItem(R.id.action_move_group);
        AlertDialog picker = latestDialog();
        // With a null view, entry is passed as both the list position and the item id.
        picker.getListView().performItemClick(null, entry, entry);
        clickButton(picker, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void pagesShowEveryFollowAndThoseInNoGroupWithTheCountInTheTitle() {
        // Without user-made groups there are only the two fixed tabs, and the title carries the
        // follow count, 3.
        assertEquals(Arrays.asList("全部", "未分组"), tabs());
        assertEquals("我的关注(3)", activity.getTitle().toString());
        assertEquals(Arrays.asList("kim_style", "lily_travel", "private_bob"), names(0));
        // A user in no group is labelled with the no-group tab's name prefixed with #.
        assertEquals("#未分组", ((TextView) row(0, "kim_style").findViewById(R.id.txtGroup)).getText().toString());
        // Page 1 may fill later than page 0, so its size is waited for rather than asserted at
        // once.
        Wait.until(() -> names(1).size() == 3);
    }

    @Test
    public void unfollowedUserLeavesItsGroupAndThePulledListHasHimNoMore() {
        final AccountInfo kim = user(0, "kim_style");
        HashMap<String, AccountInfo> users = new HashMap<>();
        users.put(kim.getUserId(), kim);
        // Puts kim_style into a new group through GroupDao alone, without the UI.
        // refreshFollowLists then lets page 1 drop him, which leaves two names.
        GroupDao.saveFollowUsersToGroup(activity, users, GroupDao.addGroup(activity, "好友").getId());
        activity.refreshFollowLists();
        assertEquals(Arrays.asList("lily_travel", "private_bob"), names(1));

        // The row button toggles the follow. This first click unfollows, and the wait also needs
        // isLoading cleared, so the request has ended.
        row(0, "kim_style").findViewById(R.id.txtAddMyInser).performClick();
        Wait.until(() -> !kim.isFollowed() && !kim.isLoading());
        // Unfollowing removes the user from his group, so he is back on the no-group page without
        // any refresh by the test.
        assertFalse(GroupDao.hasFollowUser(activity, kim.getUserId()));
        assertEquals(Arrays.asList("kim_style", "lily_travel", "private_bob"), names(1));
        assertEquals("已经取消关注kim_style", snackbar());

        row(0, "kim_style").findViewById(R.id.txtAddMyInser).performClick();
        Wait.until(() -> kim.isFollowed() && !kim.isLoading());
        assertEquals("已经关注kim_style", snackbar());
        // A third click unfollows again, so the refresh below runs while kim_style is no longer
        // followed.
        row(0, "kim_style").findViewById(R.id.txtAddMyInser).performClick();
        Wait.until(() -> !kim.isFollowed());

        // Calling onRefresh directly reloads page 0, and the reloaded list no longer has the
        // unfollowed user.
        page(0).onRefresh();
        Wait.until(() -> names(0).equals(Arrays.asList("lily_travel", "private_bob")));
    }

    private String snackbar() {
        // Reads the text view the design library's Snackbar uses for its message, looked up in the
        // activity's view tree.
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void failedUnfollowKeepsTheRowAndSaysWhy() {
        // The test stores a wrong password before clicking, and it expects the unfollow request to
        // fail.
        PrefUtil.setString(context, "password", "wrong");
        final AccountInfo lily = user(0, "lily_travel");
        row(0, "lily_travel").findViewById(R.id.txtAddMyInser).performClick();
        // isLoading is checked straight after the click, so the flag must be set before the
        // request returns.
        assertTrue(lily.isLoading());
        Wait.until(() -> !lily.isLoading());
        // After the failure the user is still followed, the button keeps its unfollow label, and
        // no success message is shown.
        assertTrue(lily.isFollowed());
        assertEquals("取消关注", ((TextView) row(0, "lily_travel").findViewById(R.id.txtAddMyInser)).getText().toString());
        assertFalse(snackbar().startsWith("已经"));
    }

    @Test
    public void twoUsersMovedIntoANewGroupAppearOnItsPage() {
        // Adding a group through the menu dialog appends a third tab after the two fixed ones.
        // waitForFollows runs again so the page lists are filled before rows are read.
        shadowOf(activity).clickMenuItem(R.id.action_add_group);
        AlertDialog add = latestDialog();
        ((EditText) add.findViewById(R.id.edtGroupName)).setText("同学");
        clickButton(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("全部", "未分组", "同学"), tabs());
        waitForFollows();

        // The long-click turns on select mode and checks kim_style. The plain click on lily_travel
        // adds her, so two users are moved.
        row(0, "kim_style").performLongClick();
        assertTrue(FollowListFragment.isSelectMode());
        row(0, "lily_travel").performClick();
        // Picker entry 1 is the group just created, the only user-made group in this test.
        moveCheckedUsersTo(1);

        // isSelectMode is static on FollowListFragment, so ending it after the move holds for
        // every page.
        assertFalse(FollowListFragment.isSelectMode());
        assertEquals(Arrays.asList("private_bob"), names(1));
        pager.setCurrentItem(2);
        // The group page's view exists only once the pager has moved to it, so row() on page 2
        // must wait for it.
        Wait.until(() -> page(2).getView() != null);
        assertEquals(Arrays.asList("kim_style", "lily_travel"), names(2));
        assertEquals("#同学", ((TextView) row(0, "lily_travel").findViewById(R.id.txtGroup)).getText().toString());

        SwipeRefreshLayout pull = (SwipeRefreshLayout) page(2).getView().findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh on a group page must turn the refreshing indicator off and leave the
        // group's members unchanged.
        pull.setRefreshing(true);
        page(2).onRefresh();
        assertFalse(pull.isRefreshing());
        assertEquals(Arrays.asList("kim_style", "lily_travel"), names(2));
    }

    @Test
    public void pickingNoGroupTakesUsersOutAndBackEndsSelectMode() {
        // Every follow is put into one group directly, so page 1 is empty once refreshFollowLists
        // has run.
        DownloadState group = GroupDao.addGroup(activity, "好友");
        HashMap<String, AccountInfo> users = new HashMap<>();
        for (AccountInfo user : page(0).getUserInfo().getItems()) {
            users.put(user.getUserId(), user);
        }
        GroupDao.saveFollowUsersToGroup(activity, users, group.getId());
        activity.refreshFollowLists();
        assertEquals(0, names(1).size());

        row(0, "private_bob").performLongClick();
        // Picker entry 0 means no group: the checked user returns to page 1, and GroupDao no
        // longer holds him.
        moveCheckedUsersTo(0);
        assertEquals(Arrays.asList("private_bob"), names(1));
        assertFalse(GroupDao.hasFollowUser(activity, user(0, "private_bob").getUserId()));

        row(0, "kim_style").performLongClick();
        // In select mode, back clears select mode and the selected map rather than closing the
        // activity.
        activity.onBackPressed();
        assertFalse(FollowListFragment.isSelectMode());
        assertTrue(activity.getSelectedMap().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void groupIsRenamedAndDeletedInTheGroupList() {
        // The group is added through GroupDao only, and it is the only one, so it is row 0 of the
        // manage dialog's list.
        GroupDao.addGroup(activity, "旧名");
        shadowOf(activity).clickMenuItem(R.id.action_manage_group);
        AlertDialog groups = latestDialog();
        // The dialog's list has no known id here, so findList walks the decor view to reach it.
        RecyclerView list = findList(groups.getWindow().getDecorView());
        Rows.at(list, 0).findViewById(R.id.imgEdit).performClick();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.edtGroupName)).setText("新名");
        clickButton(edit, AlertDialog.BUTTON_POSITIVE);
        // The rename shows in the open manage dialog's row before that dialog is confirmed.
        assertEquals("新名", ((TextView) Rows.at(list, 0).findViewById(R.id.txtName)).getText().toString());
        // Confirming the manage dialog makes the tabs pick up the new name.
        clickButton(groups, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("全部", "未分组", "新名"), tabs());

        shadowOf(activity).clickMenuItem(R.id.action_manage_group);
        groups = latestDialog();
        list = findList(groups.getWindow().getDecorView());
        Rows.at(list, 0).findViewById(R.id.imgDelete).performClick();
        // Deleting asks for confirmation in a second dialog, which latestDialog returns.
        // Confirming it and then the manage dialog removes the group's tab.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        clickButton(groups, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("全部", "未分组"), tabs());
    }

    /**
     * Depth-first search that returns the first RecyclerView met in child order, or null when the
     * tree holds none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
