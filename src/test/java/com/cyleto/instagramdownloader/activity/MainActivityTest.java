/*
 * Exercises MainActivity as MainScreen.start builds it, with MainScreen helpers for choosing
 * bottom tabs and finding fragments and the feed list. Server behaviour is steered through System
 * properties prefixed "stubserver.", and resetServer runs before each test. The tests cover tab
 * switching and toolbar menus, start-up settings and the update check, and the share rule that
 * gates downloads. They also cover logging out, a rebuilt screen, the loading screen, an offline
 * start and the back-press tip.
 */
package com.cyleto.instagramdownloader.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.fragments.DownloadingFragment;
import com.cyleto.instagramdownloader.fragments.FeedFragment;
import com.cyleto.instagramdownloader.fragments.FindParentFragement;
import com.cyleto.instagramdownloader.fragments.MainFragment;
import com.cyleto.instagramdownloader.fragments.RecommendFragment;
import com.cyleto.instagramdownloader.fragments.RecommendUserFragment;
import com.cyleto.instagramdownloader.fragments.SearchFragment;
import com.cyleto.instagramdownloader.fragments.SetFragment;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.update.UpdateChecker;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static com.cyleto.instagramdownloader.activity.MainScreen.feedList;
import static com.cyleto.instagramdownloader.activity.MainScreen.fragment;
import static com.cyleto.instagramdownloader.activity.MainScreen.selectTab;
import static com.cyleto.instagramdownloader.activity.MainScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the main screen as the launcher starts it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainScreen.resetServer();
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so without clearing them and the update toast flag
        // the next test would see this test's server settings.
        System.clearProperty("stubserver.wxshare");
        System.clearProperty("stubserver.showAD");
        System.clearProperty("stubserver.newVersionCode");
        UpdateChecker.setShowToast(false);
    }

    @Test
    public void startsOnHomeAndOpensEachOfTheFourTabs() {
        MainActivity activity = MainScreen.start().get();
        // On a fresh start, with nobody logged in, a dialog shows the have_instagram_account text.
        // Confirming it leaves the feed fragment visible, with the submit button and the list-type
        // menu item.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown(ask.getWindow().getDecorView()).contains(activity.getString(R.string.have_instagram_account)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, FeedFragment.class).isVisible());
        assertTrue(activity.findViewById(R.id.btnSumit).isShown());
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_list_type).isVisible());

        // Each of tabs 1 to 3 must show its fragment and title, hide MainFragment and have no
        // list-type menu item.
        Class<?>[] tabs = {FindParentFragement.class, DownloadingFragment.class, SetFragment.class};
        int[] titles = {R.string.main_tab_find, R.string.main_tab_download, R.string.main_tab_me};
        for (int i = 0; i < tabs.length; i++) {
            selectTab(activity, i + 1);
            // asSubclass narrows the class to a support Fragment for fragment(), and the simple
            // name serves as the failure message.
            assertTrue(tabs[i].getSimpleName(), fragment(activity, tabs[i].asSubclass(android.support.v4.app.Fragment.class)).isVisible());
            assertEquals(activity.getString(titles[i]), activity.getToolbar().getTitle().toString());
            assertTrue(fragment(activity, MainFragment.class).isHidden());
            assertNull(activity.getToolbar().getMenu().findItem(R.id.action_list_type));
        }
        // Going back to tab 0 brings the list-type item back, and the title returns to the feed
        // title.
        selectTab(activity, 0);
        assertTrue(fragment(activity, FeedFragment.class).isVisible());
        assertEquals(activity.getString(R.string.main_fragment_myfeed), activity.getToolbar().getTitle().toString());
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_list_type).isVisible());
    }

    @Test
    public void startUpStoresTheServersSettingsAndChecksForAnUpdate() {
        // The server reports ads on and version code 2. With the toast enabled, start-up must
        // store showAD in preferences and show the new-version toast.
        System.setProperty("stubserver.showAD", "true");
        System.setProperty("stubserver.newVersionCode", "2");
        UpdateChecker.setShowToast(true);
        MainScreen.start();
        Wait.until(() -> PrefUtil.getBoolean2(app, "showAD", false) && ShadowToast.showedToast("检测到新版本"));
    }

    @Test
    public void aDownloadFromTheDetailScreenReachesTheQueue() {
        // Set before the start so that, once logged in, the stored share count reaches 1 and
        // downloads are allowed.
        System.setProperty("stubserver.wxshare", "1");
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        MainActivity activity = MainScreen.start().get();
        RecyclerView list = feedList(activity);
        // Position 1 needs a view holder as well as the items, since the click goes to its
        // itemView.
        Wait.until(() -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(1) != null);
        Wait.until(() -> ShareStatus.getShareCount(app) == 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailViewpageActivity.class.getName(), detail.getComponent().getClassName());
        // Adapter position 1 is the first post: the story tray is the header. The pager gets the feed's own list.
        assertEquals(0, detail.getIntExtra("theFirstPosition", -1));
        // assertSame checks identity: the application holds the very list the adapter uses, so the
        // post read back by position is the one clicked.
        assertSame(((HeaderFooterAdapter<?, ?, ?, ?>) list.getAdapter()).getItems(), ((MainApplication) app).getMediaList());
        MediaInfo post = ((MainApplication) app).getMediaList().get(detail.getIntExtra("theFirstPosition", -1));

        ViewDetailViewpageActivity pager = Robolectric.buildActivity(ViewDetailViewpageActivity.class, detail).setup().get();
        // The pager's download item queues every item of the post, so the queue's count must equal
        // post.getItems().size().
        shadowOf(pager).clickMenuItem(R.id.action_download);
        selectTab(activity, 2);
        RecyclerView queue = (RecyclerView) fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(post.getItems().size(), queue.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadWaitsUntilTheAppWasShared() {
        MainActivity activity = MainScreen.start().get();
        // With a share count of 0, a post handed straight to the download listener is not queued.
        // A toast mentioning sharing appears instead, and the queue stays empty.
        Wait.until(() -> ShareStatus.getShareCount(app) == 0);
        MediaInfo post = new MediaInfo();
        // One blank MediaInfoItem is enough to make a post with something to download.
        post.getItems().add(new com.cyleto.instagramdownloader.models.MediaInfoItem());
        HashMap<String, MediaInfo> map = new HashMap<>();
        map.put("post", post);
        ((MainApplication) app).getDownloadListener().onMediaLoaded(map);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("分享"));
        selectTab(activity, 2);
        RecyclerView queue = (RecyclerView) fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(0, queue.getAdapter().getItemCount());
    }

    @Test
    public void loggingOutShowsTheLoginFormAndTheLoggedOutFindTab() {
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        MainActivity activity = MainScreen.start().get();
        // Waits for the feed to load before switching tabs, so that logout acts on a loaded
        // session.
        Wait.until(() -> feedList(activity).getAdapter().getItemCount() > 2);
        selectTab(activity, 1);
        // While logged in, the find tab shows RecommendFragment; after logout it must show
        // SearchFragment instead.
        assertTrue(fragment(activity, RecommendFragment.class).isVisible());

        selectTab(activity, 3);
        TextView logInOut = (TextView) activity.findViewById(R.id.txtLogInOrOut);
        assertEquals(activity.getString(R.string.logout), logInOut.getText().toString());
        logInOut.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        selectTab(activity, 0);
        // After logout, home shows the login form's submit button and hides the feed list.
        assertTrue(activity.findViewById(R.id.btnSumit).isShown());
        assertFalse(feedList(activity).isShown());
        selectTab(activity, 1);
        assertTrue(fragment(activity, SearchFragment.class).isVisible());
        assertFalse(fragment(activity, RecommendFragment.class).isVisible());
    }

    @Test
    public void aScreenRebuiltByTheSystemKeepsItsRecommendedUsersAndSettingsWorking() {
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        ActivityController<MainActivity> screen = MainScreen.start();
        selectTab(screen.get(), 1);
        selectTab(screen.get(), 3);
        // recreate destroys and rebuilds the activity, as the system does on a configuration
        // change. The rest of the test checks that the restored fragments still work.
        MainActivity activity = screen.recreate().get();

        selectTab(activity, 1);
        ((TabLayout) fragment(activity, RecommendFragment.class).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView users = (RecyclerView) fragment(activity, RecommendUserFragment.class).getView().findViewById(R.id.recyclerView);
        Wait.until(() -> Rows.texts(users, R.id.txtUserName).contains("nina_photo"));

        selectTab(activity, 3);
        activity.findViewById(R.id.txtLogInOrOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout still works on the rebuilt screen: the label switches to login.
        assertEquals(activity.getString(R.string.login), ((TextView) activity.findViewById(R.id.txtLogInOrOut)).getText().toString());
    }

    @Test
    public void theLoadingScreenShowsWhileANonVipUsersFirstFeedPageLoads() {
        System.setProperty("stubserver.showAD", "true");
        // This preference is set beforehand, so only the login itself leads to the screen checked
        // next.
        PrefUtil.setBoolean(app, "hasShowAskInser", true);
        MainActivity activity = MainScreen.start().get();
        // The stored showAD setting is waited for before logging in, because the loading screen is
        // expected only after it has arrived.
        Wait.until(() -> PrefUtil.getBoolean2(app, "showAD", false));
        MainScreen.logIn(activity, "demo_user", "demo123");

        Intent loading = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The application's loading flag stays true until the first feed page has arrived.
        assertTrue(((MainApplication) app).isLoading());
        // Only create() is called, and the screen finishes by itself once loading ends, which the
        // wait checks.
        ActivityController<LoadingActivity> screen = Robolectric.buildActivity(LoadingActivity.class, loading).create();
        assertEquals(activity.getString(R.string.main_fragment_myfeed),
                ((TextView) screen.get().findViewById(R.id.txtKeyword)).getText().toString());
        Wait.until(() -> screen.get().isFinishing());
        assertFalse(((MainApplication) app).isLoading());
        assertTrue(feedList(activity).getAdapter().getItemCount() > 2);
        // Shown only after the load has ended, it closes at once.
        assertTrue(Robolectric.buildActivity(LoadingActivity.class, loading).setup().get().isFinishing());
    }

    @Test
    public void startingOfflineShowsTheNoNetworkTip() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app start as if offline.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity activity = MainScreen.start().get();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_net)));
    }

    @Test
    public void aFirstBackPressShowsTheExitTip() {
        MainActivity activity = MainScreen.start().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly with a back key-down event rather than through the dispatch
        // path.
        activity.onKeyDown(back.getKeyCode(), back);
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The double-press window closes again, so no later press ends the test process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
