/*
 * Keeps an encrypted record of the server's trial, purchase, status and share values in the local
 * file "nnc", and gates an action on the share value. saveShareState writes the record, and
 * getShareCount reads back only its "w" field. checkShareThen calls the listener when that value
 * is at least 1; otherwise it asks the user to share through a dialog. Both methods use the same
 * AesCrypto key string, so changing it in one place alone leaves stored records unreadable.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.interfaces.CompletionListener;
import com.cyleto.instagramdownloader.util.AesCrypto;
import com.cyleto.instagramdownloader.util.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareStatus {
    public static void saveShareState(Context context, long tryTime, long buyTime, int status, int wxShare) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("t", tryTime);
            jsonObject.put("b", buyTime);
            jsonObject.put("s", status);
            jsonObject.put("w", wxShare);
            String content = jsonObject.toString();
            // If encryption throws, enc stays empty and an empty file is written, which
            // getShareCount reads as -1.
            String enc = "";
            try {
                enc = AesCrypto.encrypt("CHANGEME", content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileStorage.writeFile(context, "nnc", enc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkShareThen(final Context context, CompletionListener listener) {
        // A count of 0 and the -1 "no record" value both block. If the server sent wxshare 1,
        // onDone runs at once; if it sent 0, the toast and dialog appear. The listener is not
        // called on the blocked path, even after the user shares.
        if (ShareStatus.getShareCount(context) < 1) {
            Toast.makeText(context, "需要至少分享一次到朋友圈才能下载，请返回分享再尝试下载", Toast.LENGTH_LONG).show();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("先分享到朋友圈给您的朋友，马上就可以完全免费使用");
            builder.setNeutralButton("马上分享到朋友圈", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //分享下载工具
                    int i = (int) (Math.random() * 7);
                    // Math.random() * 7 cast to int gives 0 to 6, so the shared image is one of
                    // samshare/0.jpg to samshare/6.jpg.
                    WxShareHelper.shareWeixinLink(context, AppConfig.ApiUrls.downloadUrl, "samshare/" + i + ".jpg", context.getResources().getString(R.string.app_desc), context.getResources().getString(R.string.app_desc), context.getResources().getString(R.string.share_code), true);

                }
            });
            builder.show();

        } else {
            listener.onDone();
        }
    }

    public static boolean isShareEnabled(Context context) {
        // Returns true whatever the context or stored state.
        return true;
    }

    public static int getShareCount(Context context) {
        String userCfg = FileStorage.readFile(context, "nnc");
        int shareCount = -1;
        // A missing or blank file returns -1. A decryption failure leaves dec empty, which makes
        // the JSON parse throw, so it also returns -1. A record without "w" returns -1 too.
        if (userCfg != null && !userCfg.trim().equals("")) {
            String dec = "";
            try {
                dec = AesCrypto.decrypt("CHANGEME", userCfg);
            } catch (Exception e) {
            }

            try {
                JSONObject jn = new JSONObject(dec);
                shareCount = jn.getInt("w");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareCount;
    }


}
