/*
 * Tests the story tray above MainActivity's feed and the ViewDetailStoryActivity pager it opens,
 * with the backend reset before each test. The story list passes between screens through
 * MainApplication's story media list: the tray fills it, the pager starts at the position given as
 * theFirstPosition, and a story that came without items is fetched when it is shown. page returns
 * the current page's fragment view and owner reads the owner name shown on it.
 */
package com.cyleto.instagramdownloader.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.view.MyViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.cyleto.instagramdownloader.activity.MainScreen.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the story tray above the feed and the story pager it opens. */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailStoryActivityTest {
    /**
     * Cast to MainApplication wherever the shared story list is read or replaced.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainScreen.resetServer();
    }

    private static View page(ViewDetailStoryActivity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // For a fragment pager adapter, instantiateItem on the current position returns the
        // fragment already added there, so its view is the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String owner(ViewDetailStoryActivity screen) {
        return ((TextView) page(screen).findViewById(R.id.txtOwnerName)).getText().toString();
    }

    @Test
    public void aStoryInTheTrayOpensAndTheNextOneIsFetched() {
        // The account is stored before start, so the main screen opens on the feed and its story
        // tray.
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        MainActivity activity = MainScreen.start().get();
        Wait.until(() -> activity.findViewById(R.id.recyclerViewStory) != null
                && shown(activity.findViewById(R.id.recyclerViewStory)).contains("lily_travel"));
        RecyclerView tray = (RecyclerView) activity.findViewById(R.id.recyclerViewStory);
        // Position 1 is the first user's story; position 0 is the tray's refresh item.
        tray.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.loading_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailStoryActivity.class.getName(), opened.getComponent().getClassName());
        List<MediaInfo> stories = ((MainApplication) app).getStoryMediaList();
        assertEquals("lily_travel", stories.get(1).getUserName());
        // The tray brings the first story with its items, the next one without: it is fetched.
        assertTrue(stories.get(2).getItems().isEmpty());

        ViewDetailStoryActivity screen = Robolectric.buildActivity(ViewDetailStoryActivity.class, opened).setup().get();
        Wait.until(() -> "lily_travel".equals(owner(screen)));
        // The flipper holds one child for each item of the story.
        assertEquals(stories.get(1).getItems().size(), ((MyViewFlipper) page(screen).findViewById(R.id.viewFlipper)).getChildCount());
        // Back from the first user's story: the tray's refresh item before it is no story.
        screen.showPreviousStory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lily_travel", owner(screen));

        // The next story arrives without items, so the wait covers both the owner name and the
        // fetched items filling the flipper; a toast reports the fetch.
        screen.showNextStory();
        Wait.until(() -> "kim_style".equals(owner(screen))
                && ((MyViewFlipper) page(screen).findViewById(R.id.viewFlipper)).getChildCount() > 0);
        assertTrue(ShadowToast.showedToast("更新成功"));

        // Tapping the owner's name opens that user's posts, passing the user name as keyword.
        page(screen).findViewById(R.id.llUserName).performClick();
        Intent posts = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewMediaActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("kim_style", posts.getStringExtra("keyword"));
    }

    @Test
    public void aStoryWithoutItemsIsFetchedOnceAndThePagerStopsAtItsEnds() {
        // A single story with only an id and no items, placed in the shared list directly so the
        // pager must fetch it.
        MediaInfo empty = new MediaInfo();
        empty.setId("1005");
        List<MediaInfo> stories = new ArrayList<>();
        stories.add(empty);
        ((MainApplication) app).setStoryMediaList(stories);
        ViewDetailStoryActivity screen = Robolectric.buildActivity(ViewDetailStoryActivity.class,
                new Intent(app, ViewDetailStoryActivity.class).putExtra("theFirstPosition", 0)).setup().get();
        // The toast tells that the fetch brought nothing; the count is then held steady over two
        // seconds of wall clock, so the empty story is not fetched again.
        Wait.until(() -> "更新没内容".equals(ShadowToast.getTextOfLatestToast()));
        int toasts = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 2000;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With one story, moving forward and back both leave the pager on item 0.
        screen.showNextStory();
        screen.showPreviousStory();
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
