/*
 * Checks that the follower and followed counts in a profile header open follow lists. The test
 * opens a ViewMediaActivity for a keyword and clicks each count block in the header row. It then
 * builds a FollowListActivity from the intent the page recorded and reads that activity's
 * UserSearchAdapter items. Every test first calls MainScreen.resetServer and MainScreen.loggedIn,
 * so the server data and the logged-in account are the same each time.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.adapter.UserSearchAdapter;
import com.cyleto.instagramdownloader.models.UserItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Followers and followed accounts, opened from the counts in a user's profile header.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        MainScreen.resetServer();
        MainScreen.loggedIn("demo_user", "demo123", "1001");
    }

    /**
     * Gives Wait.until the condition that the adapter holds at least n items, then returns its
     * list. The check is >=, so a longer list also passes, which is why the followed case asserts
     * the exact size as well.
     */
    private static List<UserItem> users(FollowListActivity activity, int n) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Wait.until(() -> ((UserSearchAdapter) list.getAdapter()).getItems().size() >= n);
        return ((UserSearchAdapter) list.getAdapter()).getItems();
    }

    @Test
    public void followersAndFollowedOfAUserFromItsHeaderCounts() {
        ViewMediaActivity page = ViewMediaActivityTest.open(new Intent(context, ViewMediaActivity.class)
                .putExtra("type", 1).putExtra("keyword", "lily_travel"));
        RecyclerView posts = ViewMediaActivityTest.list(page);
        ViewMediaActivityTest.loaded(posts, 4);
        // Position 0 is the header row with the counts. findViewByPosition returns null until the
        // layout manager has laid that row out, so clicking before this wait would fail with a
        // null view.
        Wait.until(() -> posts.getLayoutManager().findViewByPosition(0) != null);

        posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.llFollowBy).performClick();
        // getNextStartedActivity takes the intent the page recorded for this click, so it is read
        // right after each click. Building the activity from that intent hands it the extras the
        // page put in.
        FollowListActivity followers = Robolectric.buildActivity(FollowListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("粉丝", followers.getTitle().toString());
        List<UserItem> users = users(followers, 3);
        assertEquals("demo_user kim_style check_user",
                users.get(0).getUserName() + " " + users.get(1).getUserName() + " " + users.get(2).getUserName());

        // The same header row is clicked again, now on the followed block, and the page records a
        // second intent.
        posts.getLayoutManager().findViewByPosition(0).findViewById(R.id.llFollow).performClick();
        FollowListActivity followed = Robolectric.buildActivity(FollowListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        users = users(followed, 2);
        assertEquals(2, users.size());
        assertEquals("kim_style", users.get(0).getUserName());
        RecyclerView list = (RecyclerView) followed.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getLayoutManager().findViewByPosition(0) != null);
        // Clicking the first user row of the followed list must start a screen carrying that
        // user's name as the keyword extra.
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("kim_style", shadowOf(followed).getNextStartedActivity().getStringExtra("keyword"));
    }
}
