/*
 * Robolectric tests drive MainActivity's home tab through the MainScreen helpers. Each test starts
 * the activity, either directly or through loadedFeed, and acts on the login form or the feed
 * list. It then polls with Wait.until until the asynchronous replies show in views, preferences or
 * the FeedFragment's feedInfo. setUp resets the server and presets a preference flag before any
 * activity starts. tearDown clears the stubserver.wxshare property that one test sets, so neither
 * server state nor that flag carries into the next test.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.CheckActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.AesCrypto;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.view.MyViewFlipper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.cyleto.instagramdownloader.activity.MainScreen.feedList;
import static com.cyleto.instagramdownloader.activity.MainScreen.fragment;
import static com.cyleto.instagramdownloader.activity.MainScreen.logIn;
import static com.cyleto.instagramdownloader.activity.MainScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: login, my feed, select mode and the account checkpoint, in MainActivity's home tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    /**
     * The Robolectric application context, shared by PrefUtil, AccountHelper and the activity, so
     * values the activity writes are read back here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any activity start, so every test begins against a
        // freshly reset server.
        MainScreen.resetServer();
        // Presets hasShowAskInser before MainActivity is created, so each test starts past
        // whatever that flag gates at startup.
        PrefUtil.setBoolean(app, "hasShowAskInser", true);
    }

    @After
    public void tearDown() {
        // Only the select-mode test sets this property; clearing it after every test keeps it from
        // reaching the server in later tests.
        System.clearProperty("stubserver.wxshare");
    }

    /**
     * Starts MainActivity and waits until the feed list holds more than two items and the row at
     * adapter position 1 is bound, so callers can touch that row at once. Position 0 is the story
     * tray row, so position 1 is the first post. The caller must store an account first with
     * MainScreen.loggedIn, or the feed never loads and the wait does not end.
     */
    private static MainActivity loadedFeed() {
        MainActivity activity = MainScreen.start().get();
        Wait.until(() -> feedList(activity).getAdapter().getItemCount() > 2
                && feedList(activity).findViewHolderForAdapterPosition(1) != null);
        return activity;
    }

    @Test
    public void anEmptyNameOrPasswordIsRefused() {
        MainActivity activity = MainScreen.start().get();
        // An empty user name with a valid password must be refused. The next attempt gives a
        // single space as the password, checking that a blank password counts as empty.
        logIn(activity, "", "demo123");
        Wait.until(() -> shown(activity).contains("请填写用户名"));
        logIn(activity, "demo_user", " ");
        Wait.until(() -> shown(activity).contains("请填写密码"));
        // Neither refused attempt may save a user name; an unset name reads back as an empty
        // string here.
        assertEquals("", PrefUtil.getString(app, "userName"));
    }

    @Test
    public void loggingInSavesTheAccountAndLoadsTheFeedAndTheStoryTray() {
        MainActivity activity = MainScreen.start().get();
        logIn(activity, "demo_user", "demo123");
        // Waits for the list to be shown, not only filled, since the login form and the feed share
        // the screen; the hidden submit button then confirms the form was replaced.
        Wait.until(() -> feedList(activity).isShown() && feedList(activity).getAdapter().getItemCount() > 2);
        assertFalse(activity.findViewById(R.id.btnSumit).isShown());
        assertEquals("demo_user", PrefUtil.getString(app, "userName"));
        String stored = PrefUtil.getString(app, "password");
        // The password is kept encrypted: the stored string differs from the plain text, yet
        // AesCrypto.decrypt with a null key returns it, the same form SetFragmentTest writes with
        // encrypt(null, ...).
        assertNotEquals("demo123", stored);
        assertEquals("demo123", AesCrypto.decrypt(null, stored));
        assertTrue(AccountHelper.isLoggedIn(app));
        // A post's photo fills the picture area its list row is given.
        View area = feedList(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewFipper);
        MyViewFlipper flipper = (MyViewFlipper) area.findViewById(R.id.viewFlipper);
        // The area must be laid out with a height above 0, and the flipper's current child must
        // match the height set in the area's layout params, so the photo fills the space its row
        // gives it.
        Wait.until(() -> area.getHeight() > 0 && flipper.getCurrentView().getHeight() == area.getLayoutParams().height);

        // The story tray is a separate RecyclerView; both user names must appear in its shown
        // text.
        RecyclerView tray = (RecyclerView) activity.findViewById(R.id.recyclerViewStory);
        Wait.until(() -> shown(tray).contains("lily_travel") && shown(tray).contains("kim_style"));
        // showAD is off, so no loading screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordGetsTheServersMessage() {
        MainActivity activity = MainScreen.start().get();
        logIn(activity, "demo_user", "wrong");
        // The error text comes from the server's reply; afterwards the form stays visible and no
        // account counts as logged in.
        Wait.until(() -> shown(activity).contains("用户名或密码错误，请重新登录"));
        assertTrue(activity.findViewById(R.id.btnSumit).isShown());
        assertFalse(AccountHelper.isLoggedIn(app));
    }

    @Test
    public void theServerLoggingTheUserOutBringsTheLoginFormBack() {
        // Stores an account with the password "changed", which the other tests never use; at start
        // the server is expected to log it out.
        MainScreen.loggedIn("demo_user", "changed", "1001");
        MainActivity activity = MainScreen.start().get();
        // findViewById can return null until the form is inflated, so it is null-checked before
        // isShown.
        Wait.until(() -> activity.findViewById(R.id.btnSumit) != null && activity.findViewById(R.id.btnSumit).isShown());
        assertFalse(feedList(activity).isShown());
        // Both stored credentials must be emptied, not only the login state.
        assertEquals("", PrefUtil.getString(app, "userName"));
        assertEquals("", PrefUtil.getString(app, "password"));
    }

    @Test
    public void pagesLoadUntilTheLastWhichEndsWithNoMoreAndRefreshStartsAgain() {
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        MainActivity activity = loadedFeed();
        RecyclerView list = feedList(activity);
        FeedFragment feed = fragment(activity, FeedFragment.class);
        String noMore = activity.getString(R.string.no_more_data);
        // firstPage is the size after the first page, used at the end to recognise a refresh.
        int firstPage = feed.feedInfo.getItems().size();
        // Scrolls far past the bottom at most 20 times. Each pass waits until new items arrive or
        // the no-more-data footer shows, so the loop stops at the last page or after 20 passes.
        for (int i = 0; i < 20 && !shown(list).contains(noMore); i++) {
            // Captured each pass because the lambda needs an effectively final value.
            int before = feed.feedInfo.getItems().size();
            list.scrollBy(0, 100000);
            Wait.until(() -> feed.feedInfo.getItems().size() > before || shown(list).contains(noMore));
        }
        int all = feed.feedInfo.getItems().size();
        assertTrue(all > firstPage);
        assertTrue(shown(list).contains(noMore));
        // Past the last page nothing more is asked for.
        int lastPage = feed.feedInfo.getPage();
        // Scrolling up and back down again passes the near-end point once more, which would ask
        // for another page if any were left.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Wait.until has no plain delay, so waiting for one second of wall-clock time gives any
        // stray page request time to land before the asserts.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertEquals(lastPage, feed.feedInfo.getPage());
        assertEquals(all, feed.feedInfo.getItems().size());
        assertTrue(shown(list).contains(noMore));

        // Pulling to refresh starts again from the first page.
        feed.onRefresh();
        Wait.until(() -> feed.feedInfo.getItems().size() == firstPage && !shown(list).contains(noMore));
    }

    @Test
    public void aLikeInTheListUnderTheStoryTrayMarksThePostTapped() {
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        MainActivity activity = loadedFeed();
        RecyclerView list = feedList(activity);
        List<MediaInfo> posts = fragment(activity, FeedFragment.class).feedInfo.getItems();
        // Both like states are saved before the tap to check that only the second post flips.
        boolean first = posts.get(0).isLiked(), second = posts.get(1).isLiked();
        // row 2 under the tray is the second post
        Rows.at(list, 2).findViewById(R.id.imgLike).performClick();
        Wait.until(() -> posts.get(1).isLiked() != second);
        assertEquals(first, posts.get(0).isLiked());
        ImageView icon = (ImageView) Rows.at(list, 2).findViewById(R.id.imgLike);
        // The icon follows the new state: a post that was liked now shows unlike, otherwise like,
        // checked through the resource id the drawable was created from.
        assertEquals(second ? R.mipmap.unlike : R.mipmap.like, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFirstLoginsCheckpointReturnsOkAndTheFeedLoads() throws Exception {
        MainActivity activity = MainScreen.start().get();
        // This account's login needs a checkpoint, so the activity starts CheckActivity for a
        // result instead of loading the feed.
        logIn(activity, "check_user", "check123");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 is what MainActivity's result handling receives; the checkType extra is a
        // JSON string whose own checkType field names the verification kind.
        assertEquals(2, started.requestCode);
        assertEquals("security_code", new JSONObject(started.intent.getStringExtra("checkType")).getString("checkType"));

        // CheckActivity is built from the very intent MainActivity started, so it gets the same
        // extras.
        ActivityController<CheckActivity> check = Robolectric.buildActivity(CheckActivity.class, started.intent).setup();
        View submit = check.get().findViewById(R.id.btnCheckSubmit);
        // The submit button starts disabled; the test waits for it to enable before typing a code.
        Wait.until(submit::isEnabled);
        ((TextView) check.get().findViewById(R.id.edtCheckCode)).setText("000000");
        submit.performClick();
        Wait.until(() -> shown(check.get()).contains("验证码错误"));
        // A wrong code shows an error and leaves the screen open.
        assertFalse(check.get().isFinishing());
        ((TextView) check.get().findViewById(R.id.edtCheckCode)).setText("123456");
        submit.performClick();
        Wait.until(() -> check.get().isFinishing());
        // Only the right code finishes CheckActivity, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(check.get()).getResultCode());

        // Robolectric does not route CheckActivity's result back on its own, so the test hands
        // RESULT_OK to MainActivity, which must then load the feed.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Wait.until(() -> feedList(activity).isShown() && feedList(activity).getAdapter().getItemCount() > 2);
        assertFalse(activity.findViewById(R.id.btnSumit).isShown());
    }

    @Test
    public void selectModeCountsTheSelectionAndHandsItsDownloadOn() {
        // Sets the server's wxshare property for this test only; tearDown clears it.
        System.setProperty("stubserver.wxshare", "1");
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        MainActivity activity = loadedFeed();
        // Waits until ShareStatus counts one share before select mode is entered.
        Wait.until(() -> ShareStatus.getShareCount(app) == 1);
        // Select mode is entered through the options menu item.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        RecyclerView list = feedList(activity);
        Wait.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Tapping the first post's row selects it; the action mode bar title must then read
        // media_select_count formatted with "1".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        View modeBar = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        String title = String.format(activity.getString(R.string.media_select_count), "1");
        Wait.until(() -> shown(modeBar).contains(title));
        // A post can hold several media; items counts those in the first post, each of which
        // should be queued.
        int items = fragment(activity, FeedFragment.class).feedInfo.getItems().get(0).getItems().size();

        modeBar.findViewById(R.id.action_download).performClick();
        // Download ends the action mode, which hides the bar.
        Wait.until(() -> !modeBar.isShown());
        MainScreen.selectTab(activity, 2);
        Wait.until(() -> fragment(activity, DownloadingFragment.class).getView() != null);
        RecyclerView queue = (RecyclerView) fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.recyclerView);
        // Tab 2 holds DownloadingFragment; its queue must have exactly one entry per media of the
        // selected post.
        assertEquals(items, queue.getAdapter().getItemCount());
    }
}
