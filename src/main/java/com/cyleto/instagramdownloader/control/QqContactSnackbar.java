/*
 * Shows a long Snackbar on the anchor view suggesting the user get in touch over QQ. Its action
 * copies the QQ number from R.string.qq to the clipboard as plain text and confirms with a toast.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;

public class QqContactSnackbar {
    public static void showQqSnackbar(final Activity activity, View anchor) {
        Snackbar.make(anchor, "如果太多图片下载不了，加我们QQ交流一下", Snackbar.LENGTH_LONG)
                .setAction("复制QQ号", new View.OnClickListener() {
                    public void onClick(View view) {
                        // CLIPBOARD_SERVICE is the Context constant, reached here through the
                        // activity instance.
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("qq号", activity.getString(R.string.qq));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, "已经复制了QQ号", Toast.LENGTH_LONG).show();
                    }
                }).show();
    }
}
