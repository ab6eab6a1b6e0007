/*
 * Each test reaches the comment screen by the real path. open taps a user's first post, builds its
 * detail page, clicks the comment button, and builds CommentsListActivity from the intent that
 * click started. The tests check the adapter's items and header rather than the drawn rows, and
 * wait on the looper for each answer. Server state is reset before each test, so a comment posted
 * in one test never shows up in another.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.adapter.CommentsAdapter;
import com.cyleto.instagramdownloader.models.ProfileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's comments, opened as CommentsLauncher opens them: listed a page at a time, and posted.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsListActivityTest {

    @Before
    public void resetBackend() throws Exception {
        MainScreen.resetServer();
    }

    /** The comments of the user's first post, opened from its detail page's comment button. */
    private CommentsListActivity open(String user) {
        ViewDetailViewpageActivity post = ViewDetailViewpageActivityTest.open(ViewDetailViewpageActivityTest.tapPost(user, 0));
        ViewDetailViewpageActivityTest.page(post).findViewById(R.id.imgComment).performClick();
        // Robolectric records started activities instead of launching them, so the comment screen
        // is built by hand from the recorded intent.
        Intent started = shadowOf(post).getNextStartedActivity();
        return Robolectric.buildActivity(CommentsListActivity.class, started).setup().get();
    }

    private static RecyclerView list(CommentsListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static List<ProfileData> comments(CommentsListActivity activity) {
        // Reads the adapter's data rather than the bound rows, so the counts are known even before
        // layout.
        return ((CommentsAdapter) list(activity).getAdapter()).getItems();
    }

    @Test
    public void commentsAreListedOldestFirstAndOlderOnesLoadedFromTheHeader() {
        CommentsListActivity activity = open("lily_travel");
        Wait.until(() -> comments(activity).size() == 4);
        assertEquals("Where is this?", comments(activity).get(0).getText());
        Wait.until(() -> list(activity).getLayoutManager().findViewByPosition(0) != null);
        // Position 0 is the load-more header. Its button fetches one older comment, which is
        // placed in front: it lands at index 0, and the last of the first four moves from index 3
        // to 4.
        list(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.imgLoadMore).performClick();
        Wait.until(() -> comments(activity).size() == 5);
        assertEquals("So beautiful!", comments(activity).get(0).getText());
        assertEquals("Wow", comments(activity).get(4).getText());
        // A null header means no older page is left, so the load-more row is gone.
        assertEquals(null, ((CommentsAdapter) list(activity).getAdapter()).getHeader());
    }

    @Test
    public void aCommentIsPostedAndAnEmptyOneRefused() throws Exception {
        // Posting needs a logged-in user, and this user becomes the new comment's author.
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        CommentsListActivity activity = open("mark_sports");
        // the last page loaded, the load-more header goes
        Wait.until(() -> ((CommentsAdapter) list(activity).getAdapter()).getHeader() == null);
        int before = comments(activity).size();
        EditText box = (EditText) activity.findViewById(R.id.edtComment);
        // Whitespace alone counts as empty. It is refused with a message, and the list keeps its
        // size.
        box.setText("   ");
        activity.findViewById(R.id.btnSend).performClick();
        Wait.until(() -> MainScreen.shown(activity).contains("评论内容不能为空"));
        assertEquals(before, comments(activity).size());

        box.setText("好看！");
        activity.findViewById(R.id.btnSend).performClick();
        Wait.until(() -> comments(activity).size() == before + 1);
        ProfileData mine = comments(activity).get(before);
        assertEquals("demo_user", mine.getUserName());
        assertEquals("好看！", mine.getText());
        // The posted comment is added at the end of the list, and the input box is cleared.
        assertEquals("", box.getText().toString());

        // the server has it: the list opened again shows it
        CommentsListActivity again = open("mark_sports");
        Wait.until(() -> comments(again).size() == before + 1);
        assertEquals("好看！", comments(again).get(before).getText());
    }
}
