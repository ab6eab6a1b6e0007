/*
 * Drives the link screen through its text box and submit button. The first test routes
 * MainApplication's download listener into a map, finds a post from a link with a query string,
 * checks that the result fragment replaced the search form, and downloads the post from the menu.
 * The second test checks that a blank link and an unknown link each show a message and add no
 * fragment. The third opens a page with WebViewLauncher, builds the web activity from the recorded
 * intent, and checks both the URL it loaded and how it rewrites a host that has a saved address.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.control.ServerDao;
import com.cyleto.instagramdownloader.control.WebViewLauncher;
import com.cyleto.instagramdownloader.models.MediaInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post found by its link (FindMeidaByURLActivity, opened from the settings screen) and a web page
 * opened by WebViewLauncher (RegisterWebViewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FindMeidaByURLActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void find(FindMeidaByURLActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.edtURL)).setText(link);
        activity.findViewById(R.id.btnSumit).performClick();
    }

    @Test
    public void postFoundByItsLinkIsShownAndDownloaded() {
        // downloaded::putAll serves as the listener, so whatever map the download action passes is
        // copied here for the assertion.
        HashMap<String, MediaInfo> downloaded = new HashMap<>();
        ((MainApplication) context).setDownloadListener(downloaded::putAll);
        FindMeidaByURLActivity activity = Robolectric.buildActivity(FindMeidaByURLActivity.class).setup().get();
        // The query string after the code does not prevent the lookup, and the post found is still
        // BBbbb002.
        find(activity, "https://www.instagram.com/p/BBbbb002/?utm_source=ig");
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.llFind).getVisibility());
        View post = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("Autumn lookbook #ootd", ((TextView) post.findViewById(R.id.txtCaption)).getText().toString());
        assertEquals(3, ((android.view.ViewGroup) post.findViewById(R.id.viewFlipper)).getChildCount());

        shadowOf(activity).clickMenuItem(R.id.action_download);
        // Only the first value in the map is checked, and its code must match the link.
        assertEquals("BBbbb002", downloaded.values().iterator().next().getCode());
    }

    @Test
    public void emptyOrUnknownLinkIsRefused() {
        FindMeidaByURLActivity activity = Robolectric.buildActivity(FindMeidaByURLActivity.class).setup().get();
        // A blank link gets one message and a well-formed link with no post gets another. Neither
        // one adds the result fragment.
        find(activity, "  ");
        Wait.until(() -> MainScreen.shown(activity).contains("请填写instagram资源链接"));
        find(activity, "https://www.instagram.com/p/NOPE404/");
        Wait.until(() -> MainScreen.shown(activity).contains("没有找到该链接的帖子"));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void webPageOpensAndLoadsItsUrl() throws Exception {
        FindMeidaByURLActivity from = Robolectric.buildActivity(FindMeidaByURLActivity.class).setup().get();
        // The base address comes from a system property set for the test run.
        String url = System.getProperty("onlineconfig.baseURLIN") + "Media.php?act=analysis";
        WebViewLauncher.openUrl(from, url);
        RegisterWebViewActivity web = Robolectric.buildActivity(RegisterWebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.wvContent);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // A link to a host with a stored address (the settings' ip list) loads from it, with its host.
        ServerDao.saveServers(web, new JSONArray("[{\"ip\":\"127.0.0.1:8080\",\"url\":\"www.example.com\"}]"), 1);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/a");
        assertEquals("https://127.0.0.1:8080/a", shadowOf(view).getLastLoadedUrl());
        assertEquals("www.example.com", shadowOf(view).getLastAdditionalHttpHeaders().get("host"));
    }
}
