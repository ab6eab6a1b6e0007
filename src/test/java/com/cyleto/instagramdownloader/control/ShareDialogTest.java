package com.cyleto.instagramdownloader.control;

import android.app.Dialog;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;

/**
 * The settings tab's share row: the dialog hands a target to its listener; with no WeChat app
 * here, WeChat's target ends on the app's own "not installed" path.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void theShareRowsWeChatTargetEndsOnWeChatsNotInstalledPath() {
        MainActivity main = MainScreen.start().get();
        MainScreen.selectTab(main, 3);
        Wait.until(() -> main.findViewById(R.id.llShare) != null);

        main.findViewById(R.id.llShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtShareWeChat).performClick();
        assertFalse(dialog.isShowing());
        Wait.until(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
