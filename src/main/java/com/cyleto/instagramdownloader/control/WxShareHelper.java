/*
 * Shares images, web pages and image lists to WeChat and QQ. The WeChat paths check that WeChat is
 * installed and start DlgActivity with a waiting message. About 200 ms later, through a Handler,
 * they build the message and call WeChatShare.shareToWeChat. The QQ paths fill a Bundle and call
 * shareToQQ on the Tencent instance held by MainApplication. In shareImage, scene 1 or 2 picks
 * WeChat chat or moments and scene 3 or 4 picks QQ chat or QQ zone. shareImageList hands up to
 * nine paths to MultiImageSharer.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.DlgActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.util.BitmapUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.MultiImageSharer;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WxShareHelper {

    /**
     * 分享图片
     *
     * @param scene     场景，1 微信聊天界面;  2.微信朋友圈 ;  3.qq聊天界面 ;    4.qq空间
     */
    public static void shareImage(final Activity activity, final String imagePath, final int scene) {
        // Any scene outside 1 to 4 does nothing.
        if (scene == 1 || scene == 2) {
            WeChatShare.getApi(activity);
            if (!WeChatShare.getApi(activity).isWXAppInstalled()) {
                WeChatShare.showInstallTip(activity);
            } else {
                Intent intent = new Intent(activity, DlgActivity.class);
                intent.putExtra(DlgActivity.EXTRA_MESSAGE, "正在等待微信响应……");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The share itself runs 200 ms after DlgActivity is started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scene 1 gives false, which sends to a chat; scene 2 gives true, which
                        // sends to moments.
                        boolean shareToTimeline = scene != 1;
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(imagePath);

                        // decodeFile returns null for a missing or unreadable file, and the
                        // launcher icon then stands in as the thumbnail.
                        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                        if (bmp == null) {
                            bmp = BitmapUtil.decodeBitmapResource(activity, R.mipmap.ic_launcher);
                        }
                        WeChatShare.shareToWeChat(activity, null, imgObj, null, "", "", bmp, shareToTimeline, "");
                    }
                }, 200);
            }
        } else if (scene == 3 || scene == 4) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", imagePath);
            params.putInt("req_type", 5);

            // Scene 3 gives cflag 2 and scene 4 gives cflag 1.
            int cFlag = scene == 3 ? 2 : 1;

            params.putInt("cflag", cFlag);
            ((MainApplication) activity.getApplication()).getTencent().shareToQQ(activity,
                    params, new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            //分享成功
                            Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(UiError e) {
                            //分享失败
                            Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel() {
                            //取消分享
                            Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
                        }
                    });
        }

    }


    /**
     * 分享网页
     */
    public static void shareWebPage(final Activity activity, String webPageUrl, String thumbUrl, String title, String summary, int scene) {

        // Any scene other than 3 gives cflag 1. This method has no WeChat branch, so every call
        // goes to QQ.
        int cFlag = scene == 3 ? 2 : 1;
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", webPageUrl);

        params.putInt("cflag", cFlag);

        ((MainApplication) activity.getApplication()).getTencent().shareToQQ(activity, params,
                new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                    }

                    @Override
                    public void onError(UiError e) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public static void shareWeixinLink(final Context context, final String shareURL, final String thumbURL, final String title, final String description, final String shareId, final boolean toTimeline) {
        Logger.log("shareURL-->" + shareURL + "  thumbURL" + thumbURL);
        WeChatShare.getApi(context);
        if (!WeChatShare.getApi(context).isWXAppInstalled()) {
            WeChatShare.showInstallTip(context);
        } else {
            Intent intent = new Intent(context, DlgActivity.class);
            intent.putExtra(DlgActivity.EXTRA_MESSAGE, "正在等待微信响应……");
            context.startActivity(intent);
            // overridePendingTransition exists only on Activity, so a plain Context starts
            // DlgActivity without the fade.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The thumbnail comes from one of three sources. An empty URL uses the
                    // launcher icon. A URL starting with "http", in any case, is downloaded by
                    // Glide. Anything else is opened as an assets path.
                    if (thumbURL.equals("")) {
                        Bitmap thumb = BitmapUtil.decodeBitmapResource(context, R.mipmap.ic_launcher);
                        WeChatShare.shareToWeChat(context, WeChatShare.createWebpageObject(shareURL), null, null, description, title, thumb, toTimeline, shareId);
                    } else {
                        if (thumbURL.toLowerCase().startsWith("http")) {
                            // The share happens inside Glide's callback, after the 128x128 bitmap
                            // has loaded, not when run returns.
                            Glide.with(context.getApplicationContext())
                                    .load(thumbURL)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>(128, 128) {
                                        @Override
                                        public void onResourceReady(Bitmap thumb,
                                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                            WeChatShare.shareToWeChat(context, WeChatShare.createWebpageObject(shareURL), null, null, description, title, thumb, toTimeline, shareId);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            // On a failed load the launcher icon stands in, so the
                                            // share still goes out.
                                            Bitmap thumb = BitmapUtil.decodeBitmapResource(context, R.mipmap.ic_launcher);
                                            WeChatShare.shareToWeChat(context, WeChatShare.createWebpageObject(shareURL), null, null, description, title, thumb, toTimeline, shareId);
                                        }
                                    });
                        } else {
                            String assetsPath = thumbURL;
                            AssetManager assets = context.getResources().getAssets();
                            InputStream ims = null;
                            try {
                                // The value is used as a path inside assets: "img/share.png" opens
                                // assets/img/share.png. An IOException falls back to the launcher
                                // icon.
                                ims = assets.open(assetsPath);
                                Bitmap thumb = BitmapFactory.decodeStream(ims);
                                ims.close();
                                WeChatShare.shareToWeChat(context, WeChatShare.createWebpageObject(shareURL), null, null, description, title, thumb, toTimeline, shareId);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Bitmap thumb = BitmapUtil.decodeBitmapResource(context, R.mipmap.ic_launcher);
                                WeChatShare.shareToWeChat(context, WeChatShare.createWebpageObject(shareURL), null, null, description, title, thumb, toTimeline, shareId);
                            }
                        }
                    }
                }
            }, 200);
        }
    }

    public static boolean shareImageList(Context context, List<String> imagePathList, String title) {
        // A list of more than nine paths returns false without sharing, and exactly nine is
        // allowed.
        if (imagePathList.size() > 9) {
            return false;
        }
        MultiImageSharer.shareImages(context, title, imagePathList);
        // true only means the list was handed to MultiImageSharer, not that the share finished.
        return true;
    }

}
