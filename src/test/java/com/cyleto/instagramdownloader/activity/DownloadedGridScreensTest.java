/*
 * Copies two sample JPEGs into the download folder on external storage, setting the second one a
 * minute older, and then runs check once for each grid activity. check confirms the manifest
 * resolves the activity, builds it, and compares the item count. It then selects both photos,
 * shares them, and asserts that the chooser's inner intent carries exactly those two file URIs and
 * that the selection counter is hidden.
 */
package com.cyleto.instagramdownloader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.SuperSLiMTest.DownloadedGridActivityTest;
import com.cyleto.instagramdownloader.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two registered grids of downloaded photos: each lists the photo folder and shares a
 * selection.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedGridScreensTest {

    @Test
    public void eachGridListsThePhotoFolderAndSharesASelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the folder and listing it need this permission granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "insDownloader/img/instagramDownload");
        folder.mkdirs();
        File first = new File(folder, "a__1__BAaaa001__.jpg");
        File second = new File(folder, "a__1__BAaaa004__.jpg");
        Files.copy(new File("stubs/server/data/files/p_BAaaa001.jpg").toPath(), first.toPath());
        Files.copy(new File("stubs/server/data/files/p_BAaaa004.jpg").toPath(), second.toPath());
        second.setLastModified(first.lastModified() - 60000);

        // The plain grid lists the two photos; the sectioned one adds the day's header row.
        check(DownloadedGridActivity.class, 2, 0, 1, first, second);
        // The arguments are the item count followed by the two photo positions. The plain grid
        // uses 2, 0, 1; the sectioned grid uses 3, 1, 2 because its header takes position 0.
        check(DownloadedGridActivityTest.class, 3, 1, 2, first, second);
    }

    private void check(Class<? extends Activity> screen, int rows, int firstRow, int secondRow, File first, File second) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Fails unless the manifest registers the activity, since only then can an intent reach
        // it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(rows, grid.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        tap(grid, firstRow);
        tap(grid, secondRow);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The started intent is the chooser, and the actual send intent is inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The URIs are compared as sets, so the order they are shared in does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second))),
                new HashSet<>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        assertEquals(View.GONE, activity.findViewById(R.id.txtSelectCount).getVisibility());
    }

    private static void tap(RecyclerView grid, int position) {
        // Rows only get view holders after a measure and a layout. A 1080 by 1920 pass binds the
        // first few positions these tests tap.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Passing a condition that is already true makes Wait idle the looper once, which runs any
        // posted binding work before the tap.
        Wait.until(() -> true);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
