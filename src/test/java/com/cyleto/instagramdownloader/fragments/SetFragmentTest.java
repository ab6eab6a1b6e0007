/*
 * Robolectric tests for the settings tab (tab 3) of MainActivity and the activities its rows
 * start. openSettings can store an account before the activity is built, in the same form the
 * login writes: the user name, the password encrypted under a null key, and the user id. Helpers
 * idle the main looper after clicks so dialogs, toasts and started intents are visible at once.
 * open builds the started screen from its own intent so a flow can continue there. Tests that set
 * stubserver properties or the global night mode undo them in finally blocks.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.activity.DonateActivity;
import com.cyleto.instagramdownloader.activity.FindMeidaByURLActivity;
import com.cyleto.instagramdownloader.activity.FollowListViewpageActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;
import com.cyleto.instagramdownloader.activity.MoreSettingActivity;
import com.cyleto.instagramdownloader.activity.MyInserActivity;
import com.cyleto.instagramdownloader.activity.MyPrintListActivity;
import com.cyleto.instagramdownloader.activity.VIPCodeManageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.control.VerifyManager;
import com.cyleto.instagramdownloader.util.AesCrypto;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab of MainActivity and the screens its rows open, against the stand-in backend:
 * the account, night mode, sharing, donating, the VPN choice and its purchase check, the VIP codes
 * and the more settings (preferences, update check, database backup).
 */
@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings, which every test calls first.
     */
    private MainActivity main;

    private void openSettings(boolean loggedIn) throws Exception {
        if (loggedIn) {
            PrefUtil.setString(context, "userName", "demo_user");
            PrefUtil.setString(context, "password", AesCrypto.encrypt(null, "demo123"));
            PrefUtil.setString(context, "userID", "1001");
        }
        // setup moves the activity through create, start and resume before tab 3 is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreen.selectTab(main, 3);
    }

    private static void idle() {
        // Runs all queued main-thread work, so posted UI changes are done before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click makes any dialog, toast or intent it posts available at once.
        idle();
    }

    private static AlertDialog latestDialog() {
        idle();
        // The cast expects the latest dialog to be an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row and starts the screen it asked for, with the intent it gave. */
    private <T extends Activity> T open(int rowId, Class<T> screen) {
        click(main, rowId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails if the row started any other screen; the new activity is built from that intent so
        // it sees the same extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void logOutAsksThenClearsTheAccountAndLogInGoesToTheLoginForm() throws Exception {
        openSettings(true);
        assertEquals("demo_user", text(main, R.id.txtUserName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtMyFollowList).getVisibility());

        click(main, R.id.txtLogInOrOut);
        // Logout first asks for confirmation; the positive button confirms it.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", PrefUtil.getString(context, "userName", ""));
        assertEquals("登录", text(main, R.id.txtLogInOrOut));
        assertEquals(View.GONE, main.findViewById(R.id.txtMyFollowList).getVisibility());

        // Tapped again, the row now logs in, which only switches MainActivity to tab 0.
        click(main, R.id.txtLogInOrOut);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabMain)).getSelectedTabPosition());
    }

    @Test
    public void nightModeIsSavedAndApplied() throws Exception {
        openSettings(false);
        click(main, R.id.llDayNight);
        ListView modes = latestDialog().getListView();
        // Picks list item 2; the stored DayNightMode must become 2 and the global default
        // MODE_NIGHT_YES.
        modes.performItemClick(null, 2, 2);
        idle();
        try {
            assertEquals(2, PrefUtil.getInt(context, "DayNightMode", 1));
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertEquals("夜间模式", text(main, R.id.txtShowMode));
        } finally {
            // The default night mode is process-wide static state, so it is reset even when an
            // assert fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void shareCopiesTheAppLink() throws Exception {
        openSettings(false);
        click(main, R.id.llShare);
        // The share dialog's more-option copies a fixed text followed by AppConfig's download URL.
        latestDialog().findViewById(R.id.txtShareMore).performClick();
        String copied = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("InsDownloader，一键保存图片和视频的小工具  " + AppConfig.ApiUrls.downloadUrl, copied);
    }

    @Test
    public void donateCopiesTheLinkAndOpensTheWrittenImage() throws Exception {
        openSettings(false);
        DonateActivity donate = open(R.id.llBuy, DonateActivity.class);
        // The Alipay button copies the donate link to the clipboard.
        click(donate, R.id.btnZhifubao);
        assertEquals("https://donate.example/alipay", ((ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Both images must already be written, non-empty, under insDownloader/img/donate on
        // external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "insDownloader/img/donate");
        assertTrue(new File(folder, "wx.png").length() > 0);
        assertTrue(new File(folder, "zhifubao.png").length() > 0);
        click(donate, R.id.imgZhifubao);
        // Tapping the image fires ACTION_VIEW with that image file's path as data.
        Intent view = shadowOf(donate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(folder, "zhifubao.png").getPath(), view.getData().getPath());
    }

    @Test
    public void exclusiveVpnWithoutVipOpensTheBuyScreenAndGrantsNothing() throws Exception {
        openSettings(false);
        click(main, R.id.llVPN);
        // Confirming the exclusive VPN without VIP opens DonateActivity instead.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DonateActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // useVPNType stays at the default 1 and no VPN access is granted.
        assertEquals(1, PrefUtil.getInt(context, "useVPNType", 1));
        assertFalse(VerifyManager.hasVpnAccess(context));
    }

    @Test
    public void exclusiveVpnWithVipVpnAccessIsChosen() throws Exception {
        // The server is given VIP info as AES-encrypted JSON with vipType 2 and one code with
        // status 1; finally clears the property.
        System.setProperty("stubserver.vipInfo", AesCrypto.encrypt(null,
                "{\"vipType\":2,\"vipDesc\":\"VPN会员\",\"items\":[{\"code\":\"V1\",\"status\":1}]}"));
        try {
            openSettings(false);
            // VIP info arrives asynchronously after start, so the test waits for VPN access before
            // tapping the row.
            Wait.until(() -> VerifyManager.hasVpnAccess(context));
            click(main, R.id.llVPN);
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // With access, no purchase screen starts and useVPNType becomes 2.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(2, PrefUtil.getInt(context, "useVPNType", 1));
        } finally {
            System.clearProperty("stubserver.vipInfo");
        }
    }

    @Test
    public void vipListSaysSoWithoutCodes() throws Exception {
        openSettings(false);
        assertEquals("联系管理员获取VIP码", text(main, R.id.txtVIP));
        VIPCodeManageActivity vip = open(R.id.llVIP, VIPCodeManageActivity.class);
        // With no codes, the list is empty and the empty-state text is shown, the same text as the
        // settings row.
        assertEquals(0, ((ListView) vip.findViewById(R.id.lvVIPCode)).getAdapter().getCount());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals("联系管理员获取VIP码", text(vip, R.id.txtEmpty));
    }

    @Test
    public void moreSettingsWriteTheirPreferencesAndBackUpTheDatabase() throws Exception {
        openSettings(false);
        MoreSettingActivity more = open(R.id.llMore, MoreSettingActivity.class);
        click(more, R.id.cbShowNickName);
        click(more, R.id.cbUseSelfVPN);
        // Each checkbox click writes its preference: ShowNickName ends false, useSelfVPN ends
        // true.
        assertFalse(PrefUtil.getBoolean2(context, "ShowNickName", true));
        assertTrue(PrefUtil.getBoolean2(context, "useSelfVPN", false));

        // Backup writes insZG to insDownloader/data/insZG, the path the restore test in
        // MyInserFeedFragmentTest reads; equal lengths check the whole file was copied.
        click(more, R.id.txtBackup);
        final File backup = new File(Environment.getExternalStorageDirectory(), "insDownloader/data/insZG");
        Wait.until(() -> backup.length() > 0);
        assertEquals(context.getDatabasePath("insZG").length(), backup.length());
    }

    @Test
    public void updateCheckIsAnsweredAndANewVersionDownloaded() throws Exception {
        openSettings(false);
        MoreSettingActivity more = open(R.id.llMore, MoreSettingActivity.class);
        click(more, R.id.txtCheckUpdate);
        // Without a newer version code, the update check answers with an up-to-date toast.
        Wait.until(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Offering version code 2 makes the check find a newer version, start a download and toast
        // when it completes.
        System.setProperty("stubserver.newVersionCode", "2");
        try {
            click(more, R.id.txtCheckUpdate);
            Wait.until(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowToast.showedToast("检测到新版本") && ShadowToast.showedToast("下载开始"));
            // The file saved in the cache directory, named update_ plus the version code, must
            // match the server's update.apk byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/update.apk").toPath()),
                    Files.readAllBytes(new File(more.getCacheDir(), "update_2.apk").toPath()));
        } finally {
            System.clearProperty("stubserver.newVersionCode");
        }
    }

    @Test
    public void rowsOpenTheOtherScreens() throws Exception {
        openSettings(true);
        // screens and rows are parallel arrays: row i must start screen i.
        Class<?>[] screens = {FollowListViewpageActivity.class, ViewMediaActivity.class, MyInserActivity.class,
                FindMeidaByURLActivity.class, MyPrintListActivity.class};
        int[] rows = {R.id.txtMyFollowList, R.id.llLikedFeed, R.id.llmyInserList, R.id.llFindMediaByURL, R.id.llMyPrint};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (rows[i] == R.id.llLikedFeed) {
                // The liked-feed row must pass a type extra of 8 to ViewMediaActivity.
                assertEquals(8, intent.getIntExtra("type", 0));
            }
        }
    }
}
