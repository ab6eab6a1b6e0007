/*
 * Starts MainActivity with the backend reporting one share, moves to the queue tab, and passes
 * posts to the application's download listener as the app does once a post is loaded.
 * MediaDownloader then fetches each item into the photo or video folder. Each finished item's
 * database row is removed, while its entry stays in the list. The tests check the saved bytes
 * against the served files, the backend's mended URL, and failure with retry, delete and the
 * contact snackbar. They also check a row left in the database before start-up.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.MediaColumns;
import com.cyleto.instagramdownloader.Posts;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.MediaDatabase;
import com.cyleto.instagramdownloader.control.MediaDownloader;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.models.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The download queue as MainActivity hosts it: what the app's download listener hands on is
 * fetched by MediaDownloader into the photo and video folders, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadingFragmentTest {

    /**
     * The files the backend serves; saved downloads are compared with them byte for byte.
     */
    private static final File SERVED = new File("stubs/server/data/files");

    /**
     * The text of the snackbar that appears after repeated failures.
     */
    private static final String CONTACT = "如果太多图片下载不了，加我们QQ交流一下";

    private MainActivity activity;

    @Before
    public void shared() {
        // The app downloads only once it has been shared; the backend reports one share.
        System.setProperty("stubserver.wxshare", "1");
    }

    /**
     * Waits until the app has read at least one share, so the downloads below are not held back;
     * tab 2 holds the queue.
     */
    private void start() {
        activity = MainScreen.start().get();
        Wait.until(() -> ShareStatus.getShareCount(activity) >= 1);
        MainScreen.selectTab(activity, 2);
    }

    /**
     * The property is process-wide, so it is cleared to keep it from other tests.
     */
    @After
    public void clearShares() {
        System.clearProperty("stubserver.wxshare");
    }

    @Test
    public void aPostsPhotosAndVideoEndAsFilesOfTheServedBytesAndLeaveTheQueue() throws Exception {
        start();
        // BAaaa002 has two photos and a video, and these go to separate folders.
        download(post("BAaaa002"));

        File photos = folder("instagramDownload");
        File videos = folder("instagramDownloadVideo");
        // Rows leave the database as items finish, so zero rows with all three files present means
        // every item is done.
        Wait.until(() -> count(photos) == 2 && count(videos) == 1 && queuedRows() == 0);
        assertArrayEquals(served("p_BAaaa002_1.jpg"), Files.readAllBytes(file(photos, "BAaaa002_1").toPath()));
        assertArrayEquals(served("p_BAaaa002_2.jpg"), Files.readAllBytes(file(photos, "BAaaa002_2").toPath()));
        assertArrayEquals(served("clip.mp4"), Files.readAllBytes(file(videos, "BAaaa002_3").toPath()));
        // Video names end in a double underscore before .mp4, the same pattern the photo names in
        // these tests use.
        assertTrue(file(videos, "BAaaa002_3").getName().endsWith("__.mp4"));
        // The list still shows all three finished items although their rows are gone.
        assertEquals(3, queue().getAdapter().getItemCount());
    }

    @Test
    public void aFailingUrlIsMendedByTheBackendsNewUrl() throws Exception {
        // A photo whose link is gone: the backend is asked once for a new URL, which works.
        start();
        MediaInfo post = post("BAaaa004");
        // Only the URL is broken; the shortcode still lets the backend supply a working one.
        post.getItems().get(0).setDisplayUrl(post.getItems().get(0).getDisplayUrl().replace("p_BAaaa004", "gone"));
        download(post);

        File photos = folder("instagramDownload");
        Wait.until(() -> count(photos) == 1 && queuedRows() == 0);
        assertArrayEquals(served("p_BAaaa004.jpg"), Files.readAllBytes(file(photos, "BAaaa004").toPath()));
    }

    @Test
    public void aLinkTheBackendCannotMendStaysFailedUntilRetriedOrDeleted() throws Exception {
        start();
        MediaInfo post = post("BAaaa004");
        // With the shortcode changed as well, the backend has no new URL to give, so the item
        // fails.
        post.getItems().get(0).setShortcode("Zgone");
        post.getItems().get(0).setDisplayUrl(post.getItems().get(0).getDisplayUrl().replace("p_BAaaa004", "gone"));
        download(post);

        String failed = activity.getString(R.string.grid_item_mediadownload_fail);
        // status returns "" until the row is bound, so the wait polls until the failed text shows.
        Wait.until(() -> failed.equals(status(0)));
        // The failure stays, with the record kept for a later try.
        Wait.until(() -> queuedRows() == 1);
        assertEquals(0, count(folder("instagramDownload")));

        // A tap on a failed row retries it, and its status changes to downloading at once.
        queue().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(activity.getString(R.string.grid_item_mediadownload_ing), status(0));
        Wait.until(() -> failed.equals(status(0)));
        assertEquals(1, queuedRows());

        // More than five failures bring the contact snackbar.
        assertFalse(MainScreen.shown(activity).contains(CONTACT));
        // Four more failures: with the first download and the first retry that makes six, more
        // than five, so the snackbar appears.
        for (int i = 0; i < 4; i++) {
            queue().findViewHolderForAdapterPosition(0).itemView.performClick();
            Wait.until(() -> failed.equals(status(0)));
        }
        Wait.until(() -> MainScreen.shown(activity).contains(CONTACT));

        // Deleting it drops its record, and the same photo may be queued again.
        queue().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        // The delete removes the row at once, with no wait.
        assertEquals(0, queuedRows());
        download(post);
        // After the new request the list holds two entries while the database holds one row.
        assertEquals(2, queue().getAdapter().getItemCount());
        assertEquals(1, queuedRows());
    }

    @Test
    public void aDownloadLeftFromTheLastRunIsListedFailedAndATapFetchesItUnderItsName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaInfo post = Posts.find(app, "BAaaa005");
        // A row inserted before the activity starts stands for an unfinished download from an
        // earlier run.
        MediaDatabase.insertMedia(app, 0, post);
        start();
        // Such a row is shown as failed rather than resumed by itself.
        assertEquals(activity.getString(R.string.grid_item_mediadownload_fail), status(0));

        queue().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The name a fresh download of the photo gets, so a later download finds it there.
        File saved = new File(folder("instagramDownload"), MediaDownloader.buildFileName(post.getUserName(),
                post.getItems().get(0).getShortcode(), post.getOwnerId(), ".jpg"));
        Wait.until(() -> saved.exists() && queuedRows() == 0);
        assertArrayEquals(served("p_BAaaa005.jpg"), Files.readAllBytes(saved.toPath()));
    }

    /**
     * The map is keyed by the post's code, the form onMediaLoaded takes.
     */
    private void download(MediaInfo post) {
        HashMap<String, MediaInfo> map = new HashMap<>();
        map.put(post.getCode(), post);
        ((MainApplication) activity.getApplication()).getDownloadListener().onMediaLoaded(map);
    }

    private MediaInfo post(String code) {
        return Posts.find(activity, code);
    }

    private RecyclerView queue() {
        return (RecyclerView) MainScreen.fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private String status(int position) {
        RecyclerView queue = queue();
        // Measure and layout give the queue bound rows to read; a missing holder yields "", so the
        // waits keep polling.
        queue.measure(0, 0);
        queue.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = queue.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.txtProgress)).getText().toString();
    }

    private int queuedRows() {
        // Counts every row the provider holds; the try block closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(MediaColumns.CONTENT_URI, null, null, null, "")) {
            return cursor.getCount();
        }
    }

    private static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), "insDownloader/img/" + name);
    }

    private static int count(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing folder, which counts as no files.
        return files == null ? 0 : files.length;
    }

    private static File file(File folder, String shortcode) {
        for (File f : folder.listFiles()) {
            // Matching on the shortcode between double underscores keeps one shortcode from
            // matching a longer one that starts with it.
            if (f.getName().contains("__" + shortcode + "__")) {
                return f;
            }
        }
        throw new AssertionError("no file for " + shortcode);
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File(SERVED, name).toPath());
    }
}
