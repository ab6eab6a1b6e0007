/*
 * Builds each adapter by hand inside HostActivity, attaches it to a RecyclerView with a chosen
 * layout manager, and forces a measure and layout at the screen width and 3000 pixels of height,
 * so views can be checked by adapter position. MediaGridAdapter gets downloaded files and puts a
 * header before each run of equal dates, laid out by SuperSLiM's LayoutManager. MediaListAdapter
 * adds a header at 0 and a footer at the end, and HeaderFooterSpanSizeLookup makes both span the
 * three grid columns. Each header shifts data positions by one, which getItem and the detail
 * intent's index both take into account.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.tonicartos.superslim.LayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adapters as the screens feed them: the downloaded grid in date sections, and a media list
 * framed by a header and the loading footer.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAdaptersTest {

    /** A plain screen to host the lists, as the app's screens do. */
    public static class HostActivity extends BackActivityBase {
        @Override
        public int getToolbarId() {
            // Supplies 0 as the toolbar id; show replaces the host's content with a bare
            // RecyclerView anyway.
            return 0;
        }
    }

    private HostActivity activity;
    private int width;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Widths and column edges are compared with this value, since show lays the list out at
        // exactly this width.
        width = activity.getResources().getDisplayMetrics().widthPixels;
    }

    private RecyclerView show(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out by hand puts views at known coordinates without a draw pass;
        // 3000 pixels leaves room for every row in these tests, so findViewByPosition finds each
        // position.
        list.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        list.layout(0, 0, width, 3000);
        return list;
    }

    private static MediaInfo media(String date, String url) {
        MediaInfo info = new MediaInfo();
        info.setDate(date);
        info.setUrl(url);
        info.setFilePath("/sdcard/none/" + url);
        return info;
    }

    @Test
    public void downloadedMediaFallUnderAFullWidthHeaderPerDateInThreeColumns() {
        List<MediaInfo> files = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Positions 0 to 3 get the later date and 4 to 5 the earlier; the grid keeps input
            // order, so the later date's section comes first.
            files.add(media(i < 4 ? "2024-05-02" : "2024-05-01", i + ".jpg"));
        }
        MediaGridAdapter adapter = new MediaGridAdapter(activity, files);
        RecyclerView list = show(new LayoutManager(activity), adapter);
        RecyclerView.LayoutManager lm = list.getLayoutManager();

        // header, four items, header, two items
        assertEquals(8, adapter.getItemCount());
        // Four items under the first date put its header at 0 and its items at 1 to 4, so the
        // second header lands at 5.
        View firstHeader = lm.findViewByPosition(0);
        View secondHeader = lm.findViewByPosition(5);
        assertEquals("2024-05-02", ((TextView) firstHeader).getText().toString());
        assertEquals("2024-05-01", ((TextView) secondHeader).getText().toString());
        assertEquals(width, firstHeader.getWidth());

        View first = lm.findViewByPosition(1);
        View third = lm.findViewByPosition(3);
        View fourth = lm.findViewByPosition(4);
        assertEquals(firstHeader.getBottom(), first.getTop());
        assertEquals(first.getTop(), third.getTop());
        // Integer division comes first: for a width of 480, each column is 160, so the third
        // column starts at 160 * 2 = 320.
        assertEquals(width / 3 * 2, third.getLeft());
        // the fourth item of the day opens a second row; the next date starts below it
        assertEquals(0, fourth.getLeft());
        assertEquals(first.getBottom(), fourth.getTop());
        assertEquals(fourth.getBottom(), secondHeader.getTop());
        assertEquals(0, lm.findViewByPosition(6).getLeft());
        assertEquals(secondHeader.getBottom(), lm.findViewByPosition(6).getTop());
        // Position 6 comes after two headers, so getItem maps it back to files.get(4), the first
        // file of the earlier date.
        assertSame(files.get(4), adapter.getItem(6));
    }

    @Test
    public void headerAndLoadingFooterFrameTheItemsAndATapOpensTheDetailAtTheListIndex() {
        List<MediaInfo> posts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            posts.add(media("", "http://127.0.0.1/p" + i + ".jpg"));
        }
        MediaListAdapter adapter = new MediaListAdapter(activity, posts, null, null, null, new MediaDetail());
        adapter.setLayoutType(1);
        adapter.showLoadingFooter();
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        grid.setSpanSizeLookup(new HeaderFooterSpanSizeLookup(adapter, grid));
        RecyclerView list = show(grid, adapter);

        // Three posts plus the header and the loading footer make 5 positions.
        assertEquals(5, adapter.getItemCount());
        assertEquals(HeaderFooterAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(HeaderFooterAdapter.TYPE_FOOTER, adapter.getItemViewType(4));
        // The span lookup gives header and footer the whole row in the 3-column grid; without it
        // each would take a single column.
        assertEquals(width, grid.findViewByPosition(0).getWidth());
        View footer = grid.findViewByPosition(4);
        assertEquals(width, footer.getWidth());
        assertEquals(activity.getString(R.string.loading),
                ((TextView) footer.findViewById(R.id.txtTip)).getText().toString());
        // The header shifts data by one, so adapter position 1 is posts.get(0).
        assertSame(posts.get(0), adapter.getItem(1));

        grid.findViewByPosition(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailViewpageActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the list index 0, not adapter position 1, and the application's media
        // list is the very list the adapter holds, so the detail pager reads the same posts.
        assertEquals(0, opened.getIntExtra("theFirstPosition", -1));
        assertSame(posts, ((MainApplication) activity.getApplication()).getMediaList());

        adapter.noMoreItems();
        // After noMoreItems the list is laid out again, so the footer row is bound again with the
        // new text before it is read.
        list.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        list.layout(0, 0, width, 3000);
        assertEquals(activity.getString(R.string.no_more_data),
                ((TextView) grid.findViewByPosition(4).findViewById(R.id.txtTip)).getText().toString());
        adapter.hideFooter();
        // hideFooter removes the footer row: three posts plus the header leave 4.
        assertEquals(4, adapter.getItemCount());
    }
}
