/*
 * Drives ShareManager directly and through the detail screen's share menu, and checks what each
 * route ends in. A share can end in a system chooser wrapping a multi-image send whose files match
 * the served bytes, or in WeChat's not-installed toast. With a WeChat package present it starts
 * DlgActivity, and with nothing selected or no storage permission it ends in a snackbar or a
 * permission request. Each test starts from a fresh MainActivity whose start-up intents are
 * drained, so later getNextStartedActivity calls see only what the test caused.
 */
package com.cyleto.instagramdownloader.control;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cyleto.instagramdownloader.Posts;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.DlgActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.activity.ViewMediaDetailActivity;
import com.cyleto.instagramdownloader.models.MediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing posts online: their photos are fetched into the download folder first, then handed to
 * the system share or to WeChat, which is not installed here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * The main screen each test shares from; it is rebuilt before every test.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = MainScreen.start().get();
        // getNextStartedActivity pops one recorded intent per call, so the loop runs until none
        // are left; without it the checks below could read an intent from start-up.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops what the start-up opened.
        }
    }

    @Test
    public void aShareOfTwoOnlinePhotosFetchesThemAndBuildsTheSystemShare() throws Exception {
        // With the storage permission granted up front, shareAfterPermission goes on to fetch the
        // photos; the last test shows that without it a permission request is made instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HashMap<String, MediaInfo> selected = new HashMap<>();
        selected.put("1", Posts.find(main, "BAaaa001"));
        selected.put("4", Posts.find(main, "BAaaa004"));
        final List<String> done = new ArrayList<>();
        // The callback only records that it ran, so the wait below ends once the share has
        // finished its work.
        new ShareManager(main, () -> done.add("done")).shareAfterPermission(2, selected, main.getSnackbarView(), false);

        Wait.until(() -> !done.isEmpty());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // The selection is a HashMap, so the order of the streams is not fixed; each URI is
            // matched to its post by the shortcode in its path.
            String code = uri.getPath().contains("BAaaa001") ? "BAaaa001" : "BAaaa004";
            assertTrue(uri.getPath().startsWith(Environment.getExternalStorageDirectory() + "/insDownloader/img/instagramDownload/"));
            // The saved file must equal, byte for byte, the photo the server serves for that
            // shortcode.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/p_" + code + ".jpg").toPath()),
                    Files.readAllBytes(new File(uri.getPath()).toPath()));
        }
    }

    @Test
    public void aDetailScreensShareGoesToWeChatWhichIsNotInstalledHere() {
        // The post goes in under the extra "mediaInfo", the key the detail screen is opened with
        // here.
        Intent intent = new Intent(main, ViewMediaDetailActivity.class);
        intent.putExtra("mediaInfo", Posts.find(main, "BAaaa001"));
        ViewMediaDetailActivity detail = Robolectric.buildActivity(ViewMediaDetailActivity.class, intent).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Wait.until(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is launched when WeChat is missing; the toast is the only outcome.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedPhotoThatDoesNotDecodeStillGoesToWeChat() throws Exception {
        // Registering a package under WeChat's package name makes the app see WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        MediaInfo post = Posts.find(main, "BAaaa001");
        // A download that saved the server's error page under the photo's name.
        File saved = new File(Environment.getExternalStorageDirectory(), "insDownloader/img/instagramDownload/"
                + MediaDownloader.buildFileName(post.getUserName(), post.getItems().get(0).getShortcode(), post.getOwnerId(), ".jpg"));
        saved.getParentFile().mkdirs();
        // HTML bytes that no image decoder can read; native graphics mode makes decoding behave as
        // on a device, so the decode really fails.
        Files.write(saved.toPath(), "<html>error</html>".getBytes());

        Intent intent = new Intent(main, ViewMediaDetailActivity.class);
        intent.putExtra("mediaInfo", post);
        ViewMediaDetailActivity detail = Robolectric.buildActivity(ViewMediaDetailActivity.class, intent).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The share first opens DlgActivity; the test passes as long as the delayed send below
        // runs without throwing.
        assertEquals(DlgActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The request to WeChat goes out 200 ms later, with the app's icon as its preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void nothingSelectedOrNoStoragePermissionSharesNothing() {
        // First case: an empty selection.
        HashMap<String, MediaInfo> selected = new HashMap<>();
        ShareManager manager = new ShareManager(main, null);
        manager.shareAfterPermission(0, selected, main.getSnackbarView(), true);
        // An empty selection ends in a snackbar asking for a selection.
        Wait.until(() -> MainScreen.shown(main).contains(main.getString(R.string.share_please_select_img)));

        selected.put("1", Posts.find(main, "BAaaa001"));
        // One post, but this test has granted no storage permission.
        manager.shareAfterPermission(1, selected, main.getSnackbarView(), false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Wait.until(() -> true);
        // Robolectric records a permission request as a started activity with this action; the
        // null after it shows that nothing else, such as a chooser, was launched.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
