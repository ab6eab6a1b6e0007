/*
 * Wraps the WeChat SDK for sharing. A single static IWXAPI is created and registered by initApi,
 * which runs lazily on the first share or getApi call. shareToWeChat builds a message from
 * whichever of webpage, image or text is non-null and compresses the thumbnail. It then tags the
 * request with a transaction id and sends it to a chat or to the timeline.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.cyleto.instagramdownloader.util.BitmapUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShare {

    private static IWXAPI api;

    public static WXWebpageObject createWebpageObject(String weburl)
    {
        WXWebpageObject result=new WXWebpageObject();
        result.webpageUrl=weburl;
        return result;
    }

    public static void initApi(Context context){
        api= WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static void shareToWeChat(Context context,WXWebpageObject webpage,WXImageObject image,WXTextObject text,
                                     String desc,String title,Bitmap thumb,boolean toTimeline,String shareid) {
        // thumb must be non-null, since it is dereferenced here and compressed below.
        Logger.log("thumb-->"+thumb.getHeight() + "   " + thumb.getWidth());

        String transaction = "";
        WXMediaMessage msg = new WXMediaMessage();
        if (webpage != null) {
            msg.mediaObject = webpage;
            transaction = "webpage" + "#" + shareid + "#" + toTimeline;
        }
        // When more than one content object is given, text overrides image and image overrides
        // webpage. This applies to both the media object and the transaction prefix.
        if (image != null) {
            msg.mediaObject = image;
            transaction = "img" + "#" + shareid + "#" + toTimeline;
        }
        if (text != null) {
            msg.mediaObject = text;
            transaction = "text" + "#" + shareid + "#" + toTimeline;
        }
        msg.description = desc;
        msg.title = title;


        byte[] thumbData= BitmapUtil.compressToLimit(thumb);
        Logger.log("aa>>>>>>"+thumbData.length);
        Logger.log("description>>>>>>" + msg.description);
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction becomes kind#shareid#toTimeline#millis, for example img#42#true followed
        // by the current time. This lets a reply be matched to its kind and share id.
        req.transaction = buildTransaction(transaction);
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (api == null) {
            initApi(context);
        }
        api.sendReq(req);

        Logger.log("api.sendReq>>>>>>>>>");
    }
    public static IWXAPI getApi(Context context){
        if(api==null){
            WeChatShare.initApi(context);
        }
        return api;
    }

    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + "#" + System.currentTimeMillis();
    }
    /**
     * Shows a short toast asking the user to install the app first.
     */
    public static void showInstallTip(Context context){
        Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
    }
}
