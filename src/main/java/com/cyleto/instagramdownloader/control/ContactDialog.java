/*
 * Shows a contact dialog whose body is the given text. It has a cancel button and two buttons that
 * copy a contact string from resources to the clipboard, each confirmed by a long toast. Callers
 * need only showContactDialog.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;

public class ContactDialog {
    /**
     * html is passed to setMessage as a plain String, so it is shown as text and not rendered as
     * markup.
     */
    public static void showContactDialog(final Activity activity, String html) {
        new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.tip))
                .setMessage(html)
                .setNegativeButton(activity.getString(R.string.canle), null)
                .setPositiveButton("复制QQ号", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The positive button copies R.string.qq and the neutral button copies
                        // R.string.email. Each builds a plain-text ClipData that replaces the
                        // current primary clip.
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("qq号", activity.getString(R.string.qq));
                        cmb.setPrimaryClip(clipData);
                        Toast.makeText(activity, "已经复制了QQ号", Toast.LENGTH_LONG).show();
                    }
                })
                .setNeutralButton("复制邮箱", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("邮箱", activity.getString(R.string.email));
                        cmb.setPrimaryClip(clipData);
                        Toast.makeText(activity, "已经复制了邮箱", Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }
}
