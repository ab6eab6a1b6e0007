/*
 * Tests the idol screens: InsersActivity with its category tabs, a badge for saved idols and a
 * feedback button; MyInserActivity, which lists saved idols; and SearchInserActivity. Saved idols
 * are rows behind InserContract.CONTENT_URI, and savedIdols counts those rows. The tests check the
 * badge, the My idols list and the stored rows against each other. No setup method resets the
 * server or logs in here.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The idol screens against the stand-in backend: a category's idols, saving one (badge and My
 * idols), removing it in My idols, and the idol search.
 */
@RunWith(RobolectricTestRunner.class)
public class InsersActivityTest {

    /**
     * Queries with no projection, selection or sort order, so every saved row is counted. The
     * cursor is closed before returning.
     */
    private static int savedIdols() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(InserContract.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void eachCategoryTabListsItsIdolsAndFeedbackCopiesTheContact() {
        InsersActivity activity = Robolectric.setupActivity(InsersActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The first tab's list is waited for because it loads from the server after setupActivity
        // returns.
        Wait.until(() -> Rows.texts(list, R.id.txtUserName).equals(Arrays.asList("lily_travel", "kim_style")));

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Tab index 4 selects the category whose list holds only mark_sports.
        tabs.getTabAt(4).select();
        Wait.until(() -> Rows.texts(list, R.id.txtUserName).equals(Collections.singletonList("mark_sports")));
        // a tab already loaded shows again at once, without asking the server
        tabs.getTabAt(0).select();
        // Asserted at once with no wait, so the earlier list for tab 0 has to come back
        // immediately.
        assertEquals(Arrays.asList("lily_travel", "kim_style"), Rows.texts(list, R.id.txtUserName));

        activity.findViewById(R.id.fabFeedBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that work posted by the click has run before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void savedIdolCountsOnTheBadgeAndShowsInMyIdols() {
        InsersActivity activity = Robolectric.setupActivity(InsersActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Wait.until(() -> Rows.row(list, R.id.txtUserName, "kim_style") != null);

        // The row's add button saves the idol, so the badge goes to 1 and the provider gains
        // exactly one row.
        Rows.row(list, R.id.txtUserName, "kim_style").findViewById(R.id.txtAddMyInser).performClick();
        final TextView badge = (TextView) activity.findViewById(R.id.txtMyinserCount);
        Wait.until(() -> badge.getText().toString().equals("1"));
        assertEquals(1, savedIdols());

        activity.findViewById(R.id.action_myinsers).performClick();
        // The my-idols view starts MyInserActivity, and its list is asserted right after setup
        // without any wait.
        Intent next = shadowOf(activity).getNextStartedActivity();
        MyInserActivity myIdols = Robolectric.buildActivity(MyInserActivity.class, next).setup().get();
        RecyclerView saved = (RecyclerView) myIdols.findViewById(R.id.recyclerView);
        assertEquals(Collections.singletonList("kim_style"), Rows.texts(saved, R.id.txtUserName));

        Rows.row(saved, R.id.txtUserName, "kim_style").performClick();
        Intent posts = shadowOf(myIdols).getNextStartedActivity();
        // Opening a saved idol starts a screen whose intent carries type 3 and wpuserID 2 for
        // kim_style.
        assertEquals(3, posts.getIntExtra("type", 0));
        assertEquals(2, posts.getIntExtra("wpuserID", 0));
    }

    @Test
    public void removingAnIdolInMyIdolsClearsItEverywhere() {
        // Saves an idol straight into the provider with user id 1, so the badge of the activity
        // created next shows 1 before any click.
        ContentValues idol = new ContentValues();
        idol.put(InserContract.COLUMN_USER_ID, 1);
        idol.put(InserContract.COLUMN_USER_NAME, "lily_travel");
        RuntimeEnvironment.getApplication().getContentResolver().insert(InserContract.CONTENT_URI, idol);
        InsersActivity idols = Robolectric.setupActivity(InsersActivity.class);
        final TextView badge = (TextView) idols.findViewById(R.id.txtMyinserCount);
        Wait.until(() -> badge.getText().toString().equals("1"));

        MyInserActivity activity = Robolectric.setupActivity(MyInserActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Rows.row(list, R.id.txtUserName, "lily_travel").findViewById(R.id.txtAddMyInser).performClick();
        // One removal in My idols must empty that list and also set the badge of the
        // InsersActivity still running to 0.
        Wait.until(() -> Rows.texts(list, R.id.txtUserName).isEmpty() && badge.getText().toString().equals("0"));
        assertEquals(0, savedIdols());
    }

    @Test
    public void idolSearchFindsIdolsByNameAndRefusesABlankQuery() {
        // The keyWord extra is searched when the screen opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInserActivity.class)
                .putExtra("keyWord", "kim_style");
        SearchInserActivity activity = Robolectric.buildActivity(SearchInserActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Wait.until(() -> Rows.texts(list, R.id.txtUserName).equals(Collections.singletonList("kim_style")));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query Nina replaces the list with nina_photo.
        field.setQuery("Nina", true);
        Wait.until(() -> Rows.texts(list, R.id.txtUserName).equals(Collections.singletonList("nina_photo")));
        // A blank query is refused: the earlier result stays and is asserted at once, with no
        // wait.
        field.setQuery("   ", true);
        assertEquals(Collections.singletonList("nina_photo"), Rows.texts(list, R.id.txtUserName));
    }
}
