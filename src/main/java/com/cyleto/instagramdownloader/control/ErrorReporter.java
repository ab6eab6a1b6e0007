/*
 * Posts two kinds of failure report to AppConfig.ApiUrls.cacheFileUrl, told apart by the act query
 * value. reportFailedUpload sends a media URL that could not be downloaded. When the server
 * answers with a non-empty link, it starts a new MediaDownloader download with that link and the
 * same code, position, directory, file name, owner and listener. reportDownloadError only posts
 * the error details and logs the server's reply. Both requests add the userName and password
 * stored in PrefUtil, and each defaults to an empty string.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.text.TextUtils;

import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.interfaces.DownloadListener;
import com.cyleto.instagramdownloader.models.TextHolder;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含一些错误上传的方法
 */

public class ErrorReporter {
    /**
     * 上传下载不了的图片的链接，服务器使用此链接解析出对应的资源给用户
     *
     * @param isVideo          上传的是不是视频链接
     */
    public static void reportFailedUpload(final Activity activity, final String code, final int position, String mediaUrl, final String
            directory, final String fileName, final String ownerId, final DownloadListener downloadListener, boolean isVideo) {
        UrlRedirectRequest requestHandler = new UrlRedirectRequest(activity);
        requestHandler.setCallback(new ResultCallback<TextHolder>() {
            @Override
            public void onSuccess(TextHolder holder, String msg) {
                // TextUtils.isEmpty treats null and "" alike, so a reply without a link starts no
                // retry and sends downloadListener nothing from this path.
                if (!TextUtils.isEmpty(holder.getText())) {
                    // 用上传成功之后服务器返回的图片链接，再次下载
                    new MediaDownloader().download(activity, code, position, holder.getText(), directory, fileName, ownerId, downloadListener);
                }
            }

            // A failed report is dropped here, so the caller's downloadListener gets no callback
            // for it.
            @Override
            public void onError(String code, String msg) {

            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mediaURL", mediaUrl);
        // The flag is sent as "1" for video and "0" otherwise.
        params.put("isVideo", isVideo ? "1" : "0");
        params.put("userName", PrefUtil.getString(activity, "userName", ""));
        params.put("password", PrefUtil.getString(activity, "password", ""));
        // The resulting URL is cacheFileUrl followed by "?act=uploadFailURL".
        String url = AppConfig.ApiUrls.cacheFileUrl + "?act=" + "uploadFailURL";
        requestHandler.requestPost(url, params, "");
    }

    /**
     * 上传下载失败的信息
     */
    public static void reportDownloadError(final Activity activity, final String code, String mediaUrl, String errorInfo, String
            errorCode) {
        ResultResponseHandler responseHandler = new ResultResponseHandler(activity);
        // Both callbacks only log, so the caller of reportDownloadError never learns whether the
        // report arrived.
        responseHandler.setCallback(new ResultCallback<String>() {

            @Override
            public void onSuccess(String data, String message) {
                Logger.log("uploadDownloadError onDataChanged>>>>>" + message);
            }

            @Override
            public void onError(String code, String error) {
                Logger.log("uploadDownloadError onErrorHappened>>>>>" + error);
            }

        });

        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mediaURL", mediaUrl);
        params.put("errorInfo", errorInfo);
        params.put("errorCode", errorCode);
        params.put("userName", PrefUtil.getString(activity, "userName", ""));
        params.put("password", PrefUtil.getString(activity, "password", ""));
        // This uses the same endpoint as reportFailedUpload, but act is "uploadDownloadInfo".
        String url = AppConfig.ApiUrls.cacheFileUrl + "?act=" + "uploadDownloadInfo";
        responseHandler.requestPost(url, params, "");
    }
}
