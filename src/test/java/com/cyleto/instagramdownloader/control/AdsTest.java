/*
 * Drives the app's ad paths under Robolectric. A test sets the server's showAD answer through the
 * system property stubserver.showAD, loads settings as MainScreen does, and sets AdRate's static
 * rates to choose which ad source fills a slot. It then opens a user's post list in
 * ViewMediaActivity and loads two pages. Ads are found as items whose type is above zero, and the
 * test clicks or inspects their rows. The property is cleared after each test. The AdRate fields
 * are static and are never reset here, so a test must set every rate it relies on.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.LoadingActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.activity.RegisterWebViewActivity;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.MediaListFragmentBase;
import com.cyleto.instagramdownloader.fragments.ViewADDetailFragment;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.AdRate;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads (issue 16) from the ad SDKs' stand-ins, behind the server's showAD setting: rows in a loaded
 * list, the ad page in the detail pager and the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Two tests cast this to MainApplication, so the runner's application must be that class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearServerSetting() {
        // Without this, a later test that never calls loadSettings would still see the previous
        // test's showAD answer.
        System.clearProperty("stubserver.showAD");
    }

    /** The settings answer MainActivity asks for at start, with the server's showAD. */
    private void loadSettings(boolean showAD) {
        // The boolean becomes the text "true" or "false".
        System.setProperty("stubserver.showAD", "" + showAD);
        MainScreen.loadSettings(context);
        // The fallback is the opposite of showAD, so this only passes if the preference was really
        // written, not merely absent.
        assertEquals(showAD, PrefUtil.getBoolean2(context, "showAD", !showAD));
    }

    /** A user's posts (5: pages 1 and 2), as a tap on a user name opens them. */
    private ActivityController<ViewMediaActivity> openUserPage() {
        // Type 1 with a user name as keyword asks for that user's posts; setup() takes the
        // activity through create, start and resume.
        Intent intent = new Intent(context, ViewMediaActivity.class).putExtra("type", 1).putExtra("keyword", "lily_travel");
        return Robolectric.buildActivity(ViewMediaActivity.class, intent).setup();
    }

    private static List<MediaInfo> items(RecyclerView list) {
        // Until the adapter is attached this returns an empty list, so the polling in Wait.until
        // can run before the first page arrives; the list it returns includes ad entries.
        return list.getAdapter() == null ? new ArrayList<MediaInfo>() : ((MediaInfoAdapter) list.getAdapter()).getItems();
    }

    /**
     * Indices are positions in the adapter's item list, not layout positions; row() adds the
     * header offset.
     */
    private static List<Integer> adRows(RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < items(list).size(); i++) {
            // Posts have type 0 in these tests, so any type above zero counts as an ad;
            // items(list) is re-read on each pass.
            if (items(list).get(i).getItemType() > 0) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Loads pages 1 and 2 as scrolling to the end does; returns the list. */
    private RecyclerView loadTwoPages(ViewMediaActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        // The first page holds 4 posts and no ad yet, which the next assertion checks.
        Wait.until(() -> items(list).size() == 4);
        assertTrue(adRows(list).isEmpty());
        ((MediaListFragmentBase) page.getSupportFragmentManager().getFragments().get(0)).onScrollNearEnd();
        // Counts posts without ads (4 + 1 = 5), so the wait ends whether or not an ad was
        // inserted.
        Wait.until(() -> items(list).size() - adRows(list).size() == 5);
        return list;
    }

    /** The row of an item of the list (the user page's header comes first). */
    private static View row(RecyclerView list, int index) {
        // When position 0 is the header, item i sits at layout position i + 1; for example, an ad
        // at item 4 is read from row 5.
        return Rows.at(list, index + (((MediaInfoAdapter) list.getAdapter()).isHeaderPosition(0) ? 1 : 0));
    }

    @Test
    public void everySecondPageGetsAnInfoAdWhoseRowOpensItsPage() {
        loadSettings(true);
        // smRate 1 with the other two rates at 0 makes the info ad (type 5) fill the slot.
        AdRate.smRate = 1;
        AdRate.smRateExtra = 0;
        AdRate.gdtRate = 0;
        ViewMediaActivity page = openUserPage().get();
        RecyclerView list = loadTwoPages(page);
        // Two pages give exactly one ad, which makes it every second page.
        assertEquals(1, adRows(list).size());
        MediaInfo ad = items(list).get(adRows(list).get(0));
        assertEquals(5, ad.getItemType());
        assertEquals("广告", ad.getLabel());
        // Only the yyyy-MM-dd prefix is compared, so the ad's date must be today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ad.getDate().substring(0, 10));

        // The click must start RegisterWebViewActivity with the ad's link, and it records the item
        // under the hash of the ad's url.
        row(list, adRows(list).get(0)).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(RegisterWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ad.getLinkUrl(), opened.getStringExtra("url"));
        assertTrue(((MainApplication) context).getInfoItem(HashUtil.hash(ad.getUrl())).a);
    }

    @Test
    public void noAdIsInsertedWhileTheServerTurnsAdsOff() {
        // With showAD off, no ad is inserted even though smRate is forced to 1.
        loadSettings(false);
        AdRate.smRate = 1;
        RecyclerView list = loadTwoPages(openUserPage().get());
        assertTrue(adRows(list).isEmpty());
    }

    @Test
    public void anAdItemOpensInTheDetailPagerOnItsAdView() {
        loadSettings(true);
        // gdtRate 1 selects the native express source, whose items have type 6.
        AdRate.smRate = 0;
        AdRate.smRateExtra = 0;
        AdRate.gdtRate = 1;
        ActivityController<ViewMediaActivity> userPage = openUserPage();
        ViewMediaActivity page = userPage.get();
        RecyclerView list = loadTwoPages(page);
        assertEquals(1, adRows(list).size());
        int position = adRows(list).get(0);
        assertEquals(6, items(list).get(position).getItemType());
        ViewGroup container = (ViewGroup) row(list, position).findViewById(R.id.rlContainer);
        // The ad view is added as the last child of the row's rlContainer.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof NativeExpressADView);

        row(list, position).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // theFirstPosition carries the clicked item's index in the adapter list, so the pager
        // opens on the ad page.
        assertEquals(position, opened.getIntExtra("theFirstPosition", -1));
        // The list leaves the screen (here: is destroyed, so its rows can't take the view back).
        userPage.pause().stop().destroy();
        // Builds the pager from the very intent the click started.
        ViewDetailViewpageActivity detail = Robolectric.buildActivity(ViewDetailViewpageActivity.class, opened).setup().get();
        ViewADDetailFragment adPage = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Only the visible ad fragment counts; if none is found, adPage stays null and the
            // lookup below fails.
            if (f instanceof ViewADDetailFragment && f.isVisible()) {
                adPage = (ViewADDetailFragment) f;
            }
        }
        ViewGroup adContainer = (ViewGroup) adPage.getView().findViewById(R.id.llContainer);
        // After the row is gone, the same kind of ad view now sits last in the ad page's
        // llContainer.
        View adView = adContainer.getChildAt(adContainer.getChildCount() - 1);
        assertTrue(adView instanceof NativeExpressADView);
        // The ad view's first child is a TextView reading "AD".
        assertEquals("AD", ((TextView) ((ViewGroup) adView).getChildAt(0)).getText().toString());
    }

    @Test
    public void aClosedAdGivesWayToItsReplacementAloneInTheListRowAndTheGridCell() {
        loadSettings(true);
        AdRate.smRate = 0;
        AdRate.smRateExtra = 0;
        AdRate.gdtRate = 1;
        // Runs the same check for show type 1 (list row) and show type 2 (grid cell), each on a
        // freshly opened page.
        for (int showType : new int[]{1, 2}) {
            PrefUtil.setInt(context, "feedShowType", showType);
            RecyclerView list = loadTwoPages(openUserPage().get());
            int position = adRows(list).get(0);
            // The ad view currently shown is the first child of rlContainer.
            ViewGroup closed = (ViewGroup) ((ViewGroup) row(list, position).findViewById(R.id.rlContainer)).getChildAt(0);
            // its close mark; the SDK then brings another ad for the same row
            closed.getChildAt(1).performClick();
            // Waits for the pending layout pass so the row reflects the replacement.
            Wait.until(() -> !list.isLayoutRequested());
            ViewGroup container = (ViewGroup) row(list, position).findViewById(R.id.rlContainer);
            // Only the replacement remains; the closed view is not kept beside it.
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
            // nor does the closed one stay in another row, to show there again
            assertNull(closed.getParent());
        }
    }

    @Test
    public void theLoadingScreenShowsTheInterstitialAndClosesWithIt() {
        ((MainApplication) context).setLoading(true);
        Intent intent = new Intent(context, LoadingActivity.class).putExtra("keyword", "feed");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // Robolectric records the last dialog shown, which is the interstitial here.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        View block = interstitial.findViewById(android.R.id.content);
        ((ViewGroup) block).getChildAt(0).performClick();
        Wait.until(loading::isFinishing);
    }
}
