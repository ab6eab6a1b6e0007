/*
 * Writes downloaded files to the emulated external storage, opens DownloadedTabActivity from the
 * queue tab's menu, and checks what the visible DownloadedFragment's grid shows and does. The grid
 * groups files under date headers, newest first. The three photos make five rows: a header for
 * 2024-03-02, two photos, a header for 2024-03-01 and one photo; the single video makes two rows.
 * Taps go to ViewDetailViewpageActivity, PlayVideoActivity runs from its play button, and the
 * photo tab's select mode feeds a system share.
 */
package com.cyleto.instagramdownloader.fragments;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.DownloadedTabActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.activity.PlayVideoActivity;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivityTest;
import com.cyleto.instagramdownloader.adapter.MediaGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloaded media screen, reached from the download queue's menu: each tab lists its folder
 * by date, newest first; a tap opens a photo or plays a video, and the photo tab shares a selection.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFragmentTest {

    /**
     * The photo folder the app saves into, which the path dialog also shows and copies.
     */
    private File folder;
    /**
     * Three copies of one photo that differ only in name and modification time, which set their
     * order and date headers.
     */
    private File newest;
    private File older;
    private File oldest;
    /**
     * A real clip, so the player and decoder shadows have a file to point at.
     */
    private File video;
    /**
     * Built from the intent the main screen actually started, not constructed directly.
     */
    private DownloadedTabActivity activity;

    @Before
    public void openFromTheQueue() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "insDownloader/img/instagramDownload");
        folder.mkdirs();
        // Two photos on one day an hour apart and one from the day before, so the grid needs two
        // headers.
        newest = photo("a__1__BAaaa001__.jpg", "2024-03-02 10:00");
        older = photo("a__1__BAaaa003__.jpg", "2024-03-02 09:00");
        oldest = photo("a__1__BAaaa004__.jpg", "2024-03-01 09:00");
        video = new File(Environment.getExternalStorageDirectory(), "insDownloader/img/instagramDownloadVideo/a__1__BAaaa003__.mp4");
        video.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/files/clip.mp4").toPath(), video.toPath());

        MainActivity main = MainScreen.start().get();
        MainScreen.selectTab(main, 2);
        // On tab 2 the menu's downloaded-list item starts DownloadedTabActivity; its intent is
        // checked, then replayed into a built activity.
        shadowOf(main).clickMenuItem(R.id.action_dowloaded_list);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadedTabActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(DownloadedTabActivity.class, started).setup().get();
        // The list fills after setup returns, so every test waits for all five rows before
        // touching the grid.
        Wait.until(() -> grid().getAdapter().getItemCount() == 5);
    }

    @Test
    public void theTabsListTheirFoldersByDateAndThePhotoTabSharesASelection() {
        MediaGridAdapter adapter = (MediaGridAdapter) grid().getAdapter();
        // View type 1 marks a date header, which leaves the photos at positions 1, 2 and 4.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(newest.getPath(), adapter.getMediaInfo(1).getFilePath());
        assertEquals(older.getPath(), adapter.getMediaInfo(2).getFilePath());
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals(oldest.getPath(), adapter.getMediaInfo(4).getFilePath());
        // Header dates come from the modification times set in photo(), in the time zone the test
        // runs in.
        assertEquals("2024-03-02", adapter.getMediaInfo(1).getDate());
        assertEquals("2024-03-01", adapter.getMediaInfo(4).getDate());

        // Outside select mode a tap opens the photo's viewer, marked as a local file.
        tap(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailViewpageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isLocalFile", false));

        shadowOf(activity).clickMenuItem(R.id.action_select);
        // In select mode taps pick rows instead of opening them; picking newest and oldest makes
        // the counter read 2.
        tap(1);
        tap(4);
        TextView count = (TextView) activity.findViewById(R.id.txtSelectCount);
        assertEquals(activity.getString(R.string.media_select_count, "2"), count.getText().toString());

        // The files are already on disk, so with the permission granted the share builds the
        // chooser at once.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        // Compared as sets, so the test does not depend on the order of the streams.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(newest), Uri.fromFile(oldest))),
                new HashSet<>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        // The share ends select mode.
        assertEquals(View.GONE, count.getVisibility());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The video tab has one date header and one video.
        Wait.until(() -> grid().getAdapter().getItemCount() == 2);
        assertEquals(video.getPath(), ((MediaGridAdapter) grid().getAdapter()).getMediaInfo(1).getFilePath());
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFile() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Switching tabs changes which fragment grid() finds, so this waits on the video tab's
        // list.
        Wait.until(() -> grid().getAdapter().getItemCount() == 2);
        // Position 1 is the video; it opens in the detail pager first, not in the player.
        tap(1);
        ViewDetailViewpageActivity detail = Robolectric.buildActivity(ViewDetailViewpageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // page() is a helper from the detail activity's test that returns the page being shown.
        ViewDetailViewpageActivityTest.page(detail).findViewById(R.id.imgPlay).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        // The play intent marks the video as local, so the player reads the file path.
        assertTrue(play.getBooleanExtra("isLocalFile", false));
        // A file whose size the decoder can't read still opens, in a square frame.
        ActivityController<PlayVideoActivity> unknown = Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
        // No metadata is registered yet, so the size is unknown and the frame falls back to equal
        // sides.
        View square = unknown.get().findViewById(R.id.fab);
        assertEquals(square.getLayoutParams().width, square.getLayoutParams().height);

        // The stand-ins for the device's decoder: clip.mp4 is 160 x 160 and lasts a second.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        // A duration of 1000 ms and no preparation delay, so playback can complete within the idle
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player the activity creates is captured, so its state and data source can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        View frame = player.findViewById(R.id.fab);
        // A size of 160 by 160 also gives a square, this time from real numbers.
        assertEquals(frame.getLayoutParams().width, frame.getLayoutParams().height);
        player.findViewById(R.id.imgPlay).performClick();
        Wait.until(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(video.getPath()), players.get(0).getDataSource());
        // Idling past the one-second clip lets it complete, which brings the play button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgPlay).getVisibility());

        // Left while playing: its play-time updater ends.
        Set<Thread> earlier = updaters();
        // Starting the first player adds a new updater thread; the earlier snapshot tells it apart
        // from the second player's thread.
        unknown.get().findViewById(R.id.imgPlay).performClick();
        Wait.until(() -> !earlier.containsAll(updaters()));
        Set<Thread> started = updaters();
        started.removeAll(earlier);
        // Pausing, stopping and destroying the activity must end the thread, so the wait fails if
        // any thread outlives it.
        unknown.pause().stop().destroy();
        Wait.until(() -> started.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Finds live threads by their stacks, because the updater is an inner class of
     * PlayVideoActivity with no handle the test can reach.
     */
    private static Set<Thread> updaters() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.toString(thread.getValue()).contains("PlayVideoActivity$ProgressUpdater"))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    @Test
    public void thePathDialogCopiesTheFolder() {
        // The path item opens an AlertDialog whose message ends in the folder path with a trailing
        // slash.
        shadowOf(activity).clickMenuItem(R.id.action_path);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .endsWith(folder.getPath() + "/"));
        // The positive button copies the path to the clipboard and opens nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Wait.until(clipboard::hasPrimaryClip);
        assertEquals(folder.getPath() + "/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The tabs keep more than one DownloadedFragment; the one whose user-visible hint is set
     * belongs to the selected tab, so this follows tab switches.
     */
    private RecyclerView grid() {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadedFragment && fragment.getUserVisibleHint()) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // Reached when no fragment is visible, which fails the test.
        throw new AssertionError("no photo tab");
    }

    /**
     * Without a measure and layout at full screen size, the RecyclerView binds no rows and
     * findViewHolderForAdapterPosition returns null.
     */
    private void tap(int position) {
        RecyclerView grid = grid();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A real photo, since the grid deletes a photo file it cannot show. */
    private File photo(String name, String modified) throws Exception {
        File file = new File(folder, name);
        Files.copy(new File("stubs/server/data/files/p_BAaaa001.jpg").toPath(), file.toPath());
        // SimpleDateFormat parses in the default time zone, so the date the grid shows matches the
        // string given here.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(modified).getTime());
        return file;
    }
}
