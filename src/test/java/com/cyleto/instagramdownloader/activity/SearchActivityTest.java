/*
 * Exercises SearchActivity through Robolectric against the backend's data set. Queries go in
 * through the toolbar's SearchView, and results are read from the panes held by the activity's
 * first fragment's child fragment manager. History is checked both on screen and as rows of the
 * SearchHistoryContract provider. The tests use tab 0 for users, tab 1 for tags and tab 2 for
 * history; tab 3 starts InsersActivity and selection falls back to tab 0.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.fragments.SearchHisFragment;
import com.cyleto.instagramdownloader.fragments.SearchResultTagFragment;
import com.cyleto.instagramdownloader.fragments.SearchResultUserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen against the stand-in backend: user and tag searches, blank queries, and the
 * search history (saved, run again from its tab, deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * A fresh activity and tab bar are set up before each test, so no menu or history view carries
     * over between tests.
     */
    private SearchActivity activity;
    private TabLayout tabs;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(SearchActivity.class);
        tabs = (TabLayout) activity.findViewById(R.id.tabs);
    }

    /** Submits text in the search field; the field is made anew each time the menu is. */
    private void search(String text) {
        // Idling first lets any pending menu rebuild finish, so the SearchView found is the one in
        // the current menu.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, true);
    }

    /** The list of one of the search screen's panes, once that pane is shown. */
    private RecyclerView list(Class<? extends Fragment> pane) {
        shadowOf(Looper.getMainLooper()).idle();
        // The panes are children of the activity's first fragment; the first pane of the wanted
        // class that has a view is used, and an AssertionError is thrown if none is shown yet.
        Fragment search = activity.getSupportFragmentManager().getFragments().get(0);
        for (Fragment fragment : search.getChildFragmentManager().getFragments()) {
            if (pane.isInstance(fragment) && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(pane.getSimpleName() + " not shown");
    }

    private int historyRows() {
        // No selection is given, so this counts every saved history entry.
        Cursor c = activity.getContentResolver().query(SearchHistoryContract.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void userAndTagSearchesListMatchesAndABlankQuerySendsNothing() {
        search("lily");
        final RecyclerView users = list(SearchResultUserFragment.class);
        Wait.until(() -> Rows.texts(users, R.id.txtUserName).equals(Collections.singletonList("lily_travel")));
        // A query of spaces sends nothing: the user results stay as they were and the history
        // keeps the single row from "lily".
        search("   ");
        assertEquals(Collections.singletonList("lily_travel"), Rows.texts(users, R.id.txtUserName));
        assertEquals(1, historyRows());

        // Clearing first makes the next started activity the one this click starts, not an earlier
        // one.
        shadowOf(activity).clearNextStartedActivities();
        Rows.row(users, R.id.txtUserName, "lily_travel").performClick();
        assertEquals("lily_travel", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));

        shadowOf(activity).clearNextStartedActivities();
        tabs.getTabAt(3).select();
        assertEquals(InsersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tab 3 only launches another screen, and the selection returns to the user tab.
        assertEquals(0, tabs.getSelectedTabPosition());

        // The tag tab is chosen before searching, so "sun" runs as a tag search.
        tabs.getTabAt(1).select();
        search("sun");
        Wait.until(() -> Rows.texts(list(SearchResultTagFragment.class), R.id.txtUserName)
                .equals(Collections.singletonList("sunset")));
    }

    @Test
    public void historyIsSavedRunAgainFromItsTabAndCleared() {
        search("lily");
        Wait.until(() -> !Rows.texts(list(SearchResultUserFragment.class), R.id.txtUserName).isEmpty());
        // Moving the main looper a second on after each search lets delayed work from that search
        // run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tabs.getTabAt(1).select();
        search("sunset");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tabs.getTabAt(2).select();
        final RecyclerView history = list(SearchHisFragment.class);
        // Newest first: "sunset" was searched after "lily", so it is listed above it.
        Wait.until(() -> Rows.texts(history, R.id.txtKeyword).equals(Arrays.asList("sunset", "lily")));

        Rows.row(history, R.id.txtKeyword, "lily").performClick();
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(2).select();
        // Running "lily" again moves it to the top without adding a row, so the provider still
        // holds two entries.
        Wait.until(() -> Rows.texts(history, R.id.txtKeyword).equals(Arrays.asList("lily", "sunset")));
        assertEquals(2, historyRows());

        Rows.row(history, R.id.txtKeyword, "sunset").findViewById(R.id.imgDelete).performClick();
        // Deleting through a row's delete icon updates the list and the provider at once, with no
        // confirmation.
        assertEquals(Collections.singletonList("lily"), Rows.texts(history, R.id.txtKeyword));
        assertEquals(1, historyRows());

        // A click on the list's first child view opens a confirmation dialog; confirming it
        // empties both the list and the provider.
        history.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> Rows.texts(history, R.id.txtKeyword).isEmpty());
        assertEquals(0, historyRows());
    }
}
