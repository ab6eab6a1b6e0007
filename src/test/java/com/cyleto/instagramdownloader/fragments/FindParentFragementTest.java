/*
 * One Robolectric test walks MainActivity's find tab (tab 1) through its child fragments. It shows
 * a SearchFragment while logged out, a RecommendFragment with its own tabbed children once logged
 * in, and SearchFragment again after logout. The shown helper drains the main looper and returns
 * the visible child that has a view, so each switch can be checked right after the call causing
 * it. posts reads the items behind a media list's HeaderFooterAdapter. Login and logout reach the
 * activity by calling onFirstFeedLoaded and onLogout directly.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.InsersActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.activity.SearchActivity;
import com.cyleto.instagramdownloader.adapter.HeaderFooterAdapter;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's find tab against the stand-in backend: search while logged out; recommended
 * posts and users once logged in; search again after logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class FindParentFragementTest {

    /** The child the fragment manager shows, once its transactions have run. */
    private static Fragment shown(FragmentManager manager) {
        // Idling the main looper first runs pending fragment transactions; without it the manager
        // could still report the previous child.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first child that is not hidden and has a view, or null when none qualifies.
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isHidden() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** The posts a media list fragment holds. */
    private static List<?> posts(Fragment list) {
        // Expects the fragment's layout to hold a recyclerView whose adapter is a
        // HeaderFooterAdapter.
        RecyclerView view = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        return ((HeaderFooterAdapter<?, ?, ?, ?>) view.getAdapter()).getItems();
    }

    @Test
    public void findTabRecommendsWhenLoggedInAndSearchesWhenLoggedOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtil.setBoolean(context, "hasShowAskInser", true);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainScreen.selectTab(activity, 1);
        final Fragment find = shown(activity.getSupportFragmentManager());
        assertTrue(shown(find.getChildFragmentManager()) instanceof SearchFragment);

        MainScreen.loggedIn("demo_user", "demo123", "1001");
        // After storing an account, onFirstFeedLoaded is called by hand, and the find tab must
        // swap its child for RecommendFragment.
        activity.onFirstFeedLoaded();
        final Fragment recommend = shown(find.getChildFragmentManager());
        assertTrue(recommend instanceof RecommendFragment);
        final Fragment media = shown(recommend.getChildFragmentManager());
        // The first recommendation page holds four posts.
        Wait.until(() -> posts(media).size() == 4);
        // Each listed post must be one of these five codes; the fifth arrives with the next page.
        List<String> unfollowed = Arrays.asList("BDddd001", "BDddd002", "BEeee001", "BGggg001", "BHhhh001");
        for (Object post : posts(media)) {
            assertTrue(unfollowed.contains(((MediaInfo) post).getCode()));
        }
        ((ViewMediaOfRecommendFragment) media).onScrollNearEnd();
        Wait.until(() -> posts(media).size() == 5);

        TabLayout tabs = (TabLayout) recommend.getView().findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Tab 1 of the recommend tabs shows RecommendUserFragment; the wait ends once its list
        // shows the expected user name.
        Wait.until(() -> {
            Fragment users = shown(recommend.getChildFragmentManager());
            return users instanceof RecommendUserFragment && Rows.texts((RecyclerView) users.getView()
                    .findViewById(R.id.recyclerView), R.id.txtUserName).contains("nina_photo");
        });
        // Clears earlier starts so the next getNextStartedActivity returns only what tab 2 causes.
        shadowOf(activity).clearNextStartedActivities();
        tabs.getTabAt(2).select();
        assertEquals(InsersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tab 2 opens InsersActivity instead of switching content, and the selection stays on tab
        // 1.
        assertEquals(1, tabs.getSelectedTabPosition());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clears the stored account, then tells the activity; the find tab must fall back to
        // SearchFragment.
        AccountHelper.clearAccount(context);
        activity.onLogout();
        assertTrue(shown(find.getChildFragmentManager()) instanceof SearchFragment);
    }
}
