/*
 * Tests ViewDetailViewpageActivity as a user's post grid starts it, with the backend reset before
 * each test. tapPost opens ViewMediaActivity for a user, clicks a post in the grid and returns the
 * intent that click started, and open builds the pager from that intent. The post list is shared
 * through MainApplication's media list, which the pager reads and extends as it nears the end. The
 * tests cover swiping within and across posts, loading the next page, the download and share menu,
 * liking, translation, video playback in PlayVideoActivity and caption links.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.LinkifyHelper;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.view.MyViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail pager as a list starts it: a post tapped in a user's grid, with the list and the
 * fragment's paging holder handed over through the application.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailViewpageActivityTest {

    /**
     * Also cast to MainApplication to read the shared media list and to set the download listener.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetBackend() throws Exception {
        MainScreen.resetServer();
    }

    /** What a tap on the user's post at index in the grid of the user's page starts. */
    static Intent tapPost(String user, int index) {
        Context context = RuntimeEnvironment.getApplication();
        // The show type is stored before the page is built, so the page is set up with it.
        PrefUtil.setInt(context, "feedShowType", 2);
        ViewMediaActivity page = ViewMediaActivityTest.open(new Intent(context, ViewMediaActivity.class)
                .putExtra("type", 1).putExtra("keyword", user));
        RecyclerView list = ViewMediaActivityTest.list(page);
        // The grid's adapter position is one more than the post index: post 0 sits at position 1.
        ViewMediaActivityTest.loaded(list, index + 1);
        Wait.until(() -> list.getLayoutManager().findViewByPosition(index + 1) != null);
        // The row is clicked only once its view is laid out, since findViewByPosition returns null
        // before then.
        list.getLayoutManager().findViewByPosition(index + 1).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    static ViewDetailViewpageActivity open(Intent intent) {
        return Robolectric.buildActivity(ViewDetailViewpageActivity.class, intent).setup().get();
    }

    public static View page(ViewDetailViewpageActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Pager pages are matched by their "position" argument; only fragments with a view count,
        // and no match throws an AssertionError.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("position") == pager.getCurrentItem()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** A quick swipe across the current post's photos, leftwards (to the next) or rightwards. */
    private static void swipe(View page, boolean left) {
        // A fling within 40 ms at height 300: a left swipe goes down at x 900, moves through 500
        // and lifts at 100, and a right swipe runs the other way.
        MyViewFlipper flipper = (MyViewFlipper) page.findViewById(R.id.viewFlipper);
        long t = SystemClock.uptimeMillis();
        float from = left ? 900 : 100;
        float to = left ? 100 : 900;
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 300, 0));
    }

    @Test
    public void swipingPastAPostsLastPhotoShowsTheNextPostAndBackAgain() {
        ViewDetailViewpageActivity activity = open(tapPost("lily_travel", 0));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Post 0 moves straight to the next post on a single swipe, so the pager reaches item 1.
        swipe(page(activity), true);
        Wait.until(() -> pager.getCurrentItem() == 1);

        // post 1 has three children: a swipe turns its photos first
        MyViewFlipper photos = (MyViewFlipper) page(activity).findViewById(R.id.viewFlipper);
        assertEquals(3, photos.getChildCount());
        // Inside a post with several photos a swipe turns to the next photo first, so the flipper
        // shows child 1 while the pager stays on 1.
        swipe(page(activity), true);
        Wait.until(() -> photos.getCurrentView() == photos.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        swipe(page(activity), false);
        // The first right swipe turns back to photo 0, and the second leaves the post for item 0.
        swipe(page(activity), false);
        Wait.until(() -> pager.getCurrentItem() == 0);
    }

    @Test
    public void reachingTheEndOfTheListLoadsItsNextPage() {
        ViewDetailViewpageActivity activity = open(tapPost("lily_travel", 0));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The pager starts with four posts; showing item 2 loads the next page, which here adds a
        // single post, BAaaa005, at index 4.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Wait.until(() -> pager.getAdapter().getCount() == 5);
        assertEquals("BAaaa005", ((MainApplication) context).getMediaList().get(4).getCode());
    }

    @Test
    public void menuDownloadsOnlyTheShownPostAndSharesOnlyPhotos() {
        List<HashMap<String, MediaInfo>> downloads = new java.util.ArrayList<>();
        ((MainApplication) context).setDownloadListener(map -> downloads.add(new HashMap<>(map)));
        ViewDetailViewpageActivity activity = open(tapPost("lily_travel", 0));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The menu is built later than the activity, so its share item is waited for.
        Wait.until(() -> activity.getToolbar().getMenu().findItem(R.id.action_share) != null);
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_download).isVisible());
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_download);

        pager.setCurrentItem(2);
        // Share is hidden on item 2 while download stays visible.
        Wait.until(() -> !activity.getToolbar().getMenu().findItem(R.id.action_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals(2, downloads.size());
        assertEquals("BAaaa001", downloads.get(0).values().iterator().next().getCode());
        // The second download holds one post only, BAaaa003, the post shown at item 2.
        assertEquals(1, downloads.get(1).size());
        assertEquals("BAaaa003", downloads.get(1).values().iterator().next().getCode());
    }

    @Test
    public void feedPostIsLikedAndUnliked() throws Exception {
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        // the home feed starts the pager with type 4, where liking is offered
        ViewDetailViewpageActivity activity = open(tapPost("lily_travel", 0).putExtra("type", 4));
        // The same MediaInfo the pager shows is read from the shared list, so its liked flag
        // follows each tap on the like icon.
        MediaInfo post = ((MainApplication) context).getMediaList().get(0);
        View page = page(activity);
        page.findViewById(R.id.imgLike).performClick();
        Wait.until(post::isLiked);
        // After a like the icon must be the like mipmap.
        assertEquals(R.mipmap.like, shadowOf(((android.widget.ImageView) page.findViewById(R.id.imgLike)).getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.imgLike).performClick();
        Wait.until(() -> !post.isLiked());
    }

    @Test
    public void captionIsTranslated() {
        View page = page(open(tapPost("lily_travel", 0)));
        TextView translated = (TextView) page.findViewById(R.id.txtCaptionCN);
        // The translated caption stays hidden until translate is tapped; a second tap hides it
        // again at once, with no request.
        assertEquals(View.GONE, translated.getVisibility());
        page.findViewById(R.id.txtTranslate).performClick();
        Wait.until(() -> translated.getVisibility() == View.VISIBLE && translated.getText().toString().contains("日落"));
        page.findViewById(R.id.txtTranslate).performClick();
        assertEquals(View.GONE, translated.getVisibility());
    }

    @Test
    public void videoInAPostPlaysInPlayVideoActivity() {
        ViewDetailViewpageActivity activity = open(tapPost("lily_travel", 1));
        MyViewFlipper photos = (MyViewFlipper) page(activity).findViewById(R.id.viewFlipper);
        // Post 1's third child is a video; its play button opens PlayVideoActivity with the post
        // passed as the mediaInfo extra.
        photos.getChildAt(2).findViewById(R.id.imgPlay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        MediaInfo video = (MediaInfo) started.getSerializableExtra("mediaInfo");
        assertTrue(video.getVideoUrl(), video.getVideoUrl().endsWith(".mp4"));

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgPlay).getVisibility());
        assertEquals("已缓存 0%", ((TextView) player.findViewById(R.id.txtCachePro)).getText().toString());

        // The player stand-in knows no such address yet, so it fails: play is offered again, and plays once it can.
        player.findViewById(R.id.imgPlay).performClick();
        Wait.until(() -> MainScreen.shown(player).contains("视频播放失败"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgPlay).getVisibility());
        // ShadowMediaPlayer.MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so
        // this address now prepares and plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.findViewById(R.id.imgPlay).performClick();
        Wait.until(() -> player.findViewById(R.id.img).getVisibility() == View.GONE);
        // Once playback starts the cover image is hidden; a second later the 1000 ms clip has
        // ended and the play button is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgPlay).getVisibility());
    }

    @Test
    public void videoWithoutItsAddressAsksTheServerAndOffersPlayAgainWhenThatFails() {
        // A post with a code but no video address, so playing must first ask the server.
        MediaInfo photo = new MediaInfo();
        photo.setCode("BAaaa001");
        photo.setWidth(320);
        photo.setHeight(320);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(context, PlayVideoActivity.class).putExtra("mediaInfo", photo)).setup().get();
        player.findViewById(R.id.imgPlay).performClick();
        // The play button hides while the request runs; the server reports no video and the button
        // is offered again.
        assertEquals(View.GONE, player.findViewById(R.id.imgPlay).getVisibility());
        Wait.until(() -> MainScreen.shown(player).contains("该帖子没有视频"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgPlay).getVisibility());
    }

    /** Clicks the link over text in the TextView, then returns what it started. */
    private static Intent clickLink(android.app.Activity activity, TextView view, String text) {
        android.text.Spanned shown = (android.text.Spanned) view.getText();
        // The span covering the first character of the text is clicked; when the text is absent,
        // indexOf gives -1, no span is found, and links[0] throws.
        int at = shown.toString().indexOf(text);
        android.text.style.ClickableSpan[] links = shown.getSpans(at, at + 1, android.text.style.ClickableSpan.class);
        links[0].onClick(view);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void captionLinksOpenTheTagTheUserAndTheWebPage() {
        ViewDetailViewpageActivity activity = open(tapPost("lily_travel", 0));
        TextView caption = (TextView) page(activity).findViewById(R.id.txtCaption);
        Intent tag = clickLink(activity, caption, "#sunset");
        // A tag link opens type 2 with the tag name without its "#".
        assertEquals(2, tag.getIntExtra("type", 0));
        assertEquals("sunset", tag.getStringExtra("keyword"));

        caption.setText("@Kim_Style at https://Example.com/Photo?id=AbC");
        // Linkifying again after setting new text builds that text's links, which the clicks below
        // need.
        LinkifyHelper.linkifyText(activity, caption);
        Intent user = clickLink(activity, caption, "@Kim");
        assertEquals(1, user.getIntExtra("type", 0));
        // A user link opens type 1 with the name lowercased, "@Kim_Style" becoming "kim_style",
        // while the web link keeps its address exactly as written.
        assertEquals("kim_style", user.getStringExtra("keyword"));
        assertEquals("https://Example.com/Photo?id=AbC", clickLink(activity, caption, "https").getDataString());
    }
}
