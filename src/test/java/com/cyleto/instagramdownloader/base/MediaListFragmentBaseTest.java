/*
 * Opens ViewMediaActivity for lily_travel in setUp and waits until the fragment in
 * R.id.fragment_container, a MediaListFragmentBase, holds its first four posts with no load
 * running. The tests then read the fragment's fields directly: dataList, loading, recyclerView,
 * actionMode and selectedMedia. A download listener set on MainApplication collects whatever media
 * are handed over. The decor view is laid out by hand at 480 pixels wide so rows exist for clicks
 * and scrolling, and the tests cover paging, select mode, the show-type menu and the up arrow.
 */
package com.cyleto.instagramdownloader.base;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.adapter.MediaListAdapter;
import com.cyleto.instagramdownloader.adapter.MediaListAdapter2;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paged media list base, run through a user's posts screen (ViewMediaActivity type 1) against
 * the stand-in backend: lily_travel has five posts, four to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListFragmentBaseTest {

    private final HashMap<String, MediaInfo> downloaded = new HashMap<>();
    private MainApplication app;
    private ViewMediaActivity activity;
    private MediaListFragmentBase fragment;

    @Before
    public void openUserScreen() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Registered before the activity opens, so any handoff during the test lands in
        // downloaded.
        app.setDownloadListener(new DownloadMediaListener() {
            @Override
            public void onMediaLoaded(HashMap<String, MediaInfo> data) {
                downloaded.putAll(data);
            }
        });
        Intent intent = new Intent(app, ViewMediaActivity.class)
                .putExtra("type", 1).putExtra("keyword", "lily_travel").putExtra("actionbar_title", "lily_travel");
        activity = Robolectric.buildActivity(ViewMediaActivity.class, intent).setup().get();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        fragment = (MediaListFragmentBase) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits on both conditions: the list can reach four posts while the loading flag is still
        // set, and the tests expect no request in flight when they start.
        Wait.until(() -> fragment.dataList.size() == 4 && !fragment.loading);
    }

    /** The row at an adapter position, laid out afresh. */
    private View row(int position) {
        // Idling the main looper first applies pending adapter updates before layout, so the view
        // holder for the position exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // At 3200 pixels tall every row of the first page is on screen, so each position has a
        // holder.
        layOut(3200);
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void layOut(int height) {
        View root = activity.getWindow().getDecorView();
        // Measures the whole window rather than the list alone, so the list takes its size from
        // the activity layout.
        root.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(height, EXACTLY));
        root.layout(0, 0, 480, height);
    }

    private MediaInfoAdapter adapter() {
        return (MediaInfoAdapter) fragment.recyclerView.getAdapter();
    }

    @Test
    public void firstPageOpensUnderTheProfileHeaderAndTheNextLoadsNearTheEnd() {
        assertTrue(adapter() instanceof MediaListAdapter2);
        // header, four posts; the loading footer is hidden once the page is in
        assertEquals(5, adapter().getItemCount());
        assertEquals(HeaderFooterAdapter.TYPE_HEADER, adapter().getItemViewType(0));
        assertEquals("Lily Chen", adapter().getHeader().getFullName());

        // A short 800-pixel window makes the list scrollable, so scrollBy moves it to the end,
        // which triggers the next page.
        layOut(800);
        fragment.recyclerView.scrollBy(0, 100000);
        Wait.until(() -> fragment.dataList.size() == 5 && !fragment.loading);
        // Five posts plus the header make 6; the footer stays hidden once the last page is in.
        assertEquals(6, adapter().getItemCount());
    }

    @Test
    public void selectModeCountsTheCheckedPostsAndDownloadHandsThemOnThenEnds() {
        // A long press enters select mode and starts the action mode; row 1 is the first post,
        // since row 0 is the header.
        row(1).performLongClick();
        assertNotNull(fragment.actionMode);
        assertTrue(adapter().isSelectMode());

        // In select mode a click toggles the check: rows 1 and 2 make two, and clicking row 2
        // again brings the count back to one.
        row(1).performClick();
        row(2).performClick();
        assertEquals("已选择 2 项", fragment.actionMode.getTitle().toString());
        row(2).performClick();
        assertEquals("已选择 1 项", fragment.actionMode.getTitle().toString());

        // Only the checked post, row 1 and so dataList index 0, is handed to the listener;
        // afterwards select mode is off, the selection is empty and the action mode is gone.
        fragment.onDownload();
        assertEquals(1, downloaded.size());
        assertTrue(downloaded.containsValue(fragment.dataList.get(0)));
        assertFalse(adapter().isSelectMode());
        assertTrue(fragment.selectedMedia.isEmpty());
        assertNull(fragment.actionMode);
    }

    @Test
    public void showTypeMenuSwapsTheListForAGridAndKeepsTheChoice() {
        // Choosing the three-column grid replaces the adapter with MediaListAdapter on a 3-span
        // GridLayoutManager and stores 2 under feedShowType, read back here with 1 as the default.
        shadowOf(activity).clickMenuItem(R.id.action_showtype_grid_3);
        assertTrue(adapter() instanceof MediaListAdapter);
        assertEquals(3, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(2, PrefUtil.getInt(activity, "feedShowType", 1));
        // The grid keeps the header and the four posts, so it still has 5 positions.
        assertEquals(5, adapter().getItemCount());
    }

    @Test
    public void upArrowClosesTheScreen() {
        // android.R.id.home is the toolbar's up arrow; handling it finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
