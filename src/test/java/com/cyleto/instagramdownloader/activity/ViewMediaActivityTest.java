/*
 * Drives ViewMediaActivity through Robolectric with intents carrying the type, keyword and
 * actionbar_title extras, then reads results from the fragment in R.id.fragment_container, its
 * RecyclerView and the MediaInfoAdapter behind it. The static helpers open, list, adapter and
 * loaded are package-visible so other tests can reuse them. Posts and the profile header arrive
 * asynchronously, so loaded and the header checks poll with Wait.until instead of asserting at
 * once. Some tests log in with MainScreen.loggedIn first, because following and liked posts depend
 * on the account. Assertions reach beyond the screen: server follow state, content provider rows,
 * the clipboard, the download listener and files on external storage.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.fragments.DownloadingFragment;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ViewMediaActivity as the app starts it (type and keyword extras) against the stand-in backend: a
 * user's, a tag's, an idol's and the liked posts, with the profile header's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewMediaActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test because some changes outlive one activity, as the follow test
        // shows by reopening the page and finding the user still followed.
        MainScreen.resetServer();
    }

    static ViewMediaActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned activity is
        // already showing its first fragment.
        return Robolectric.buildActivity(ViewMediaActivity.class, intent).setup().get();
    }

    /**
     * actionbar_title gets the keyword, which is why the tests expect the toolbar title to equal
     * the keyword, except where a name is resolved first.
     */
    private Intent intent(int type, String keyword) {
        return new Intent(context, ViewMediaActivity.class).putExtra("type", type)
                .putExtra("keyword", keyword).putExtra("actionbar_title", keyword);
    }

    static RecyclerView list(ViewMediaActivity activity) {
        // The list is inside the fragment's view, not the activity layout, so it is found through
        // R.id.fragment_container; this throws if the fragment is not attached yet, which is why
        // userNameFromAPost waits for it first.
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        return (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    static MediaInfoAdapter adapter(RecyclerView list) {
        return (MediaInfoAdapter) list.getAdapter();
    }

    /** The list's items once at least n have arrived. */
    static List<MediaInfo> loaded(RecyclerView list, int n) {
        // Waits for at least n rather than exactly n, so callers that only need the first page can
        // go on; the first test reads posts.get(4) after the second page arrives, relying on this
        // being the adapter's own list.
        Wait.until(() -> adapter(list).getItems().size() >= n);
        return adapter(list).getItems();
    }

    private static View header(RecyclerView list) {
        // Position 0 is the profile header; findViewByPosition gives null until that row is laid
        // out, so callers wait for non-null before reading it.
        return list.getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void userPageShowsProfileAndPostsAndLoadsTheSecondPageAtTheEnd() {
        ViewMediaActivity activity = open(intent(1, "lily_travel"));
        RecyclerView list = list(activity);
        // The first page holds four posts, while txtMediaCount below reads 5 because it shows the
        // profile's total, not the loaded count.
        List<MediaInfo> posts = loaded(list, 4);
        assertEquals("lily_travel", activity.getToolbar().getTitle().toString());
        assertEquals(4, posts.size());
        assertEquals("BAaaa001", posts.get(0).getCode());
        Wait.until(() -> header(list) != null);
        assertEquals("Lily Chen", ((TextView) header(list).findViewById(R.id.txtFullName)).getText().toString());
        assertEquals("5", ((TextView) header(list).findViewById(R.id.txtMediaCount)).getText().toString());

        // Scrolling far past the end triggers the next page; the wait is for exactly 5, the whole
        // set, so no third page is expected.
        list.scrollBy(0, 10000);
        Wait.until(() -> adapter(list).getItems().size() == 5);
        assertEquals("BAaaa005", posts.get(4).getCode());
    }

    @Test
    public void followingTheUserFromItsHeaderFollowsOnTheServer() throws Exception {
        // Following reaches the server only when logged in; logged out, the same tap opens the
        // account dialog instead, as the next test shows.
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        ViewMediaActivity activity = open(intent(1, "nina_photo"));
        RecyclerView list = list(activity);
        loaded(list, 1);
        // The follow label appears only once the profile's follow state has loaded; after the
        // click the test waits for the label to change to the unfollow text.
        Wait.until(() -> header(list) != null && MainScreen.shown(header(list)).contains("关注"));
        header(list).findViewById(R.id.rlAdd).performClick();
        Wait.until(() -> MainScreen.shown(activity).contains("已经关注Nina Berg"));
        Wait.until(() -> MainScreen.shown(header(list).findViewById(R.id.txtAdd)).contains("取消关注"));

        // the server keeps it: the page opened again shows the user followed
        RecyclerView again = list(open(intent(1, "nina_photo")));
        loaded(again, 1);
        Wait.until(() -> header(again) != null && MainScreen.shown(header(again).findViewById(R.id.txtAdd)).contains("取消关注"));
    }

    @Test
    public void followWhileLoggedOutAsksThenOffersTheIdolsOfThatName() {
        ViewMediaActivity activity = open(intent(1, "lily_travel"));
        RecyclerView list = list(activity);
        loaded(list, 4);
        Wait.until(() -> header(list) != null);
        header(list).findViewById(R.id.rlAdd).performClick();
        // Logged out, the tap first asks whether the user has an Instagram account; answering no
        // leads to a second dialog listing idols that match the name.
        AlertDialog account = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(MainScreen.shown(account.getWindow().getDecorView()).contains(context.getString(R.string.have_instagram_account)));
        account.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The second dialog appears only after an asynchronous lookup, so the test waits until
        // getLatestDialog returns a dialog other than the first.
        Wait.until(() -> ShadowDialog.getLatestDialog() != account);
        AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(MainScreen.shown(found.getWindow().getDecorView()).contains("偶像库中找到 1 位"));
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work, so the start of SearchInserActivity is
        // recorded before getNextStartedActivity reads it; that activity takes the name under
        // keyWord, not keyword.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchInserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lily_travel", started.getStringExtra("keyWord"));
    }

    @Test
    public void userNameIsCopiedAndTheAvatarHandedToTheDownloader() {
        HashMap<String, MediaInfo> downloaded = new HashMap<>();
        ((MainApplication) context).setDownloadListener(downloaded::putAll);
        ViewMediaActivity activity = open(intent(1, "kim_style"));
        RecyclerView list = list(activity);
        loaded(list, 2);
        shadowOf(activity).clickMenuItem(R.id.action_copyname);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kim_style", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        downloadAvatar(activity);
        assertEquals(1, downloaded.size());
        // The avatar is wrapped as a MediaInfo whose first item carries the picture URL and whose
        // id is HashUtil.hash of that URL.
        MediaInfo avatar = downloaded.values().iterator().next();
        String url = avatar.getItems().get(0).getDisplayUrl();
        assertTrue(url, url.endsWith("a_kim_style.jpg"));
        assertEquals(HashUtil.hash(url), avatar.getId());
    }

    @Test
    public void everyConfirmedAvatarIsQueuedAsItsOwnRowAndFile() {
        // Set before MainScreen.start and cleared in finally, so the property cannot reach other
        // tests; the test then waits until ShareStatus reports at least one share before
        // downloading.
        System.setProperty("stubserver.wxshare", "1");
        try {
            MainActivity main = MainScreen.start().get();
            Wait.until(() -> ShareStatus.getShareCount(main) >= 1);
            MainScreen.selectTab(main, 2);
            String user = downloadAvatar(open(intent(1, "kim_style")));
            // An idol page (type 3) also takes the wpuserID and hadFollowed extras; its avatar
            // goes through the same header tap as a user's.
            String idol = downloadAvatar(open(intent(3, "mark_sports").putExtra("wpuserID", 3).putExtra("hadFollowed", false)));

            View queue = MainScreen.fragment(main, DownloadingFragment.class).getView();
            // Two different avatar URLs hash to two keys, so the queue holds two separate rows.
            assertEquals(2, ((RecyclerView) queue.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            File photos = new File(Environment.getExternalStorageDirectory(), "insDownloader/img/instagramDownload");
            // Files are written asynchronously and list() returns null until the directory exists,
            // so both checks are needed.
            Wait.until(() -> photos.list() != null && photos.list().length == 2);
            // each file is named from its avatar's key, the hash of the avatar URL
            String names = String.join(" ", photos.list());
            assertTrue(names, names.contains("__" + user + "__") && names.contains("__" + idol + "__"));
        } finally {
            System.clearProperty("stubserver.wxshare");
        }
    }

    /** Taps the page's avatar, answers yes and gives the avatar's key. */
    private static String downloadAvatar(ViewMediaActivity page) {
        RecyclerView list = list(page);
        loaded(list, 1);
        Wait.until(() -> header(list) != null);
        header(list).findViewById(R.id.img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed download reach the queue before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        // The key is computed again from the header's avatar URL, the same way the avatar
        // MediaInfo gets its id.
        return HashUtil.hash(adapter(list).getHeader().getAvatarUrl());
    }

    @Test
    public void userNameFromAPostIsResolvedFirst() {
        // With the view_author label as keyword, the page takes insUserName (here a user id) and
        // mediaCode and must resolve the user name first; the toolbar title then becomes that
        // name, not the keyword.
        ViewMediaActivity activity = open(intent(1, context.getString(R.string.view_author))
                .putExtra("insUserName", "1003").putExtra("mediaCode", "BBbbb001"));
        // The fragment is attached only after the name is resolved, so list() would fail before
        // this wait.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        assertEquals("kim_style", activity.getToolbar().getTitle().toString());
        assertEquals("BBbbb002", loaded(list(activity), 2).get(1).getCode());
    }

    @Test
    public void tagPageShowsThePostsOfTheTag() {
        List<MediaInfo> posts = loaded(list(open(intent(2, "sunset"))), 4);
        assertEquals(4, posts.size());
        for (MediaInfo post : posts) {
            // The caption doubles as the failure message, so a failing post shows what it
            // contained.
            assertTrue(post.getCaption(), post.getCaption().contains("#sunset"));
        }
    }

    @Test
    public void idolAddedFromItsPageIsSavedAndRemoved() {
        ViewMediaActivity activity = open(intent(3, "mark_sports").putExtra("wpuserID", 3).putExtra("hadFollowed", false));
        RecyclerView list = list(activity);
        loaded(list, 2);
        // Before adding, the header shows the add label; after adding, it switches to the remove
        // label, which the wait further down checks.
        Wait.until(() -> header(list) != null && MainScreen.shown(header(list)).contains(context.getString(R.string.list_item_inser_add)));
        header(list).findViewById(R.id.rlAdd).performClick();
        Wait.until(() -> MainScreen.shown(activity).contains("已经将Mark Ruiz加入我的偶像"));
        // The add is checked in the content provider: a row with user id 3 must exist and hold the
        // user name.
        try (Cursor saved = context.getContentResolver().query(InserContract.CONTENT_URI, null,
                InserContract.COLUMN_USER_ID + " = ?", new String[]{"3"}, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("mark_sports", saved.getString(saved.getColumnIndex(InserContract.COLUMN_USER_NAME)));
        }

        Wait.until(() -> MainScreen.shown(header(list)).contains(context.getString(R.string.list_item_inser_remove)));
        header(list).findViewById(R.id.rlAdd).performClick();
        // Removal deletes the row; the count of 0 covers the whole table, so no other idol may be
        // saved at this point.
        try (Cursor left = context.getContentResolver().query(InserContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void likedPostsOfTheLoggedInUser() throws Exception {
        MainScreen.loggedIn("demo_user", "demo123", "1001");
        // Type 8 lists the logged-in account's liked posts; the assertion fixes both which two
        // posts appear and their order.
        List<MediaInfo> posts = loaded(list(open(intent(8, "liked"))), 2);
        assertEquals(2, posts.size());
        assertEquals("BBbbb001 BAaaa002", posts.get(0).getCode() + " " + posts.get(1).getCode());
    }
}
