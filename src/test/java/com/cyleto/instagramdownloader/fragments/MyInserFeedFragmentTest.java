/*
 * Robolectric tests of the idol feed on the home tab, with homeTabPosition preset to 1 so
 * MainActivity opens on it. Idols are saved straight through the content resolver at
 * InserContract.CONTENT_URI, and the feed is expected to load their posts. posts counts the items
 * in the activity's recyclerView adapter. The restore test copies the insZG database to the
 * external backup path, empties the idol table, then restores the table with the restore button.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.InsersActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My idols' feed on MainActivity's home tab against the stand-in backend: the tip while no idol
 * is saved, the posts of saved idols page by page, and the restore of a database backup.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInserFeedFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void homeShowsMyIdolsFeed() {
        // Runs before each test, ahead of activity creation, so MainActivity reads tab position 1
        // at startup.
        PrefUtil.setBoolean(context, "hasShowAskInser", true);
        PrefUtil.setInt(context, "homeTabPosition", 1);
    }

    private static int posts(MainActivity activity) {
        // Looks up the first view with id recyclerView; with the idol feed as home tab, this is
        // its list.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        return ((HeaderFooterAdapter<?, ?, ?, ?>) list.getAdapter()).getItems().size();
    }

    private void saveLily() {
        ContentValues idol = new ContentValues();
        // One idol row with user id 1 and a user name, enough for the feed to fetch that user's
        // posts.
        idol.put(InserContract.COLUMN_USER_ID, 1);
        idol.put(InserContract.COLUMN_USER_NAME, "lily_travel");
        context.getContentResolver().insert(InserContract.CONTENT_URI, idol);
    }

    @Test
    public void tipUntilAnIdolIsSavedThenItsPostsPageByPage() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View goToIdols = activity.findViewById(R.id.btnGoToInser);
        // With no idol saved, the go-to-idols button is visible and opens InsersActivity.
        assertEquals(View.VISIBLE, goToIdols.getVisibility());
        goToIdols.performClick();
        assertEquals(InsersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        saveLily();
        Wait.until(() -> posts(activity) == 4);
        // Once posts load, the button's whole parent container is hidden.
        assertEquals(View.GONE, ((View) goToIdols.getParent()).getVisibility());

        // onScrollNearEnd is called directly to fetch the second page: four posts become five.
        MainScreen.fragment(activity, MyInserFeedFragment.class).onScrollNearEnd();
        Wait.until(() -> posts(activity) == 5);
    }

    @Test
    public void restoreButtonBringsBackTheSavedIdols() throws Exception {
        saveLily();
        // Copies the live database file to the backup path, then deletes every idol row, so only
        // the restore can bring the posts back.
        File backup = new File(Environment.getExternalStorageDirectory(), "insDownloader/data/insZG");
        backup.getParentFile().mkdirs();
        Files.copy(context.getDatabasePath("insZG").toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        context.getContentResolver().delete(InserContract.CONTENT_URI, null, null);

        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btnRestore).performClick();
        Wait.until(() -> posts(activity) == 4);
    }
}
