/*
 * Downloads one media file to directory plus fileName and reports each stage through a
 * DownloadListener. URLs containing videoBridge.php are not fetched. requestNewUrl instead asks
 * the backend at cacheFileUrl with act=getTheFileNewURL for a replacement, then calls download
 * again with it. Other URLs are skipped when the file already exists; otherwise AsyncHttpClient
 * fetches them, through a ServerDao address mapping when one exists. On failure, statuses in the
 * reload list pass the code to ErrorReporter, and the static reloadingCodes set decides whether a
 * code is reported. httpErrorCodes and reloadingCodes are static, so all instances share them.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.interfaces.DownloadListener;
import com.cyleto.instagramdownloader.models.LabelUrl;
import com.cyleto.instagramdownloader.models.TokenHolder;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.StoragePathUtil;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaDownloader {
    /**
     * Status codes, as decimal strings, that trigger a URL reload on failure. When empty, the
     * built-in 404/403 rule applies. setHttpErrorCodes replaces it.
     */
    private static List<String> httpErrorCodes = new ArrayList<>();
    /**
     * Codes whose failing URL was sent to the backend for a new one. A download from that new URL
     * that fails again is not sent again, so one attempt asks for a new URL once.
     */
    private static Set<String> reloadingCodes = new HashSet<>();
    /**
     * Each part loses its spaces and has colons turned into underscores. A null part becomes a
     * hash of the current millisecond, so two null parts in one call can get the same hash.
     * Example: ("a b", "X:1", "GraphImage", "d") gives "ab__GraphImage__X_1__d". The order is
     * username, ownerId, shortcode, extension, and extension is appended unchanged.
     */
    public static String buildFileName(String username, String shortcode, String ownerId, String extension) {
        String username2,shortcode2,ownerId2;
        if (username != null) {
            username = username.replace(" ", "");
            username = username.replace(":", "_");
            username2 = username;
        } else {
            username2 = HashUtil.hash(System.currentTimeMillis() + "");
        }
        if (shortcode != null) {
            shortcode = shortcode.replace(" ", "");
            shortcode = shortcode.replace(":", "_");
            shortcode2 = shortcode;
        } else {
            shortcode2 = HashUtil.hash(System.currentTimeMillis() + "");
        }
        if (ownerId != null) {
            ownerId = ownerId.replace(" ", "");
            ownerId = ownerId.replace(":", "_");
            ownerId2 = ownerId;
        } else {
            ownerId2 = HashUtil.hash(System.currentTimeMillis() + "");
        }

        return username2 + "__" + ownerId2 + "__" + shortcode2 + "__" + extension;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to that list change
     * which statuses trigger a reload.
     */
    public static void setHttpErrorCodes(List<String> listReLoadMediaURLHttpErrorCode){
        httpErrorCodes = listReLoadMediaURLHttpErrorCode;
        for (int i = 0; i < listReLoadMediaURLHttpErrorCode.size(); i++) {
            Logger.log("listReLoadMediaURLHttpErrorCode>>>" + listReLoadMediaURLHttpErrorCode.get(i));
        }
    }

    /**
     * Matches anywhere in url, including the query string; url must be non-null.
     */
    private boolean isVideoBridgeUrl(String url){
        return url.contains("videoBridge.php");
    }

    /**
     * Asks the backend for a replacement URL for code. A non-empty token restarts download on a
     * new instance with the same arguments; an empty token ends the attempt with no further
     * listener call. A request error sends onRetry with the old url.
     */
    private void requestNewUrl(final Activity activity, final String code, final int position, final String url,
        final String directory, final String fileName, final String ownerId, final DownloadListener listener){
        MediaUrlNetworkHelper apiClient = new MediaUrlNetworkHelper(activity);

        apiClient.setCallback(new ResultCallback<TokenHolder>() {
            @Override
            public void onSuccess(TokenHolder data, String message) {
                // The replacement URL arrives in the token field of TokenHolder.
                String newURL = data.getToken();
                Logger.log("data.getNewURL()>>"+newURL);
                if (!TextUtils.isEmpty(newURL)) {
                    new MediaDownloader().download(activity, code, position, newURL, directory, fileName, ownerId, listener);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (listener != null) {
                    listener.onRetry(position, url, directory, fileName);
                }
            }
        });
        // Video is judged only by the name's suffix: "a.mp4" sends isVideo 1, "a.jpg" sends 0.
        boolean isVideo = fileName.endsWith("mp4");
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("mediaURL", url);
        params.put("isVideo", isVideo ? "1" : "0");
        String apiUrl = AppConfig.ApiUrls.cacheFileUrl + "?act=getTheFileNewURL";
        apiClient.requestGet(apiUrl, params, "");
    }

    /**
     * Listener calls by case: a bridge URL gets onFailure, then the URL request; an existing file
     * gets onSuccess; a missing directory gets onStart; otherwise onFailure is called just before
     * the request, onRetry follows an HTTP failure, and a 200 response gets onCancel followed by
     * onProgress(100).
     */
    public void download(final Activity activity, final String code, final int position, final String url,
                         final String directory, final String fileName, final String ownerId, final DownloadListener listener) {
        if (isVideoBridgeUrl(url)){
            if(listener!=null){
                listener.onFailure(position, url, directory, fileName);
            }
            requestNewUrl(activity, code, position, url, directory, fileName, ownerId, listener);

        } else {
            MobclickAgent.onEvent(activity, "dowload");
            // The path is plain string concatenation, so directory must end with a separator. For
            // example, "dir" plus "a.jpg" gives "dira.jpg".
            final File file = new File(directory + fileName);

            if (StoragePathUtil.exists(directory + fileName)) {
                if (listener != null) {
                    listener.onSuccess(position, url, directory, fileName);
                }
                Logger.log("文件存在");
            } else {
                Logger.log("文件不存在");

                // Only an existing directory is downloaded into; this check does not create it.
                if (StoragePathUtil.exists(directory)) {
                    if (listener != null) {
                        listener.onFailure(position, url, directory, fileName);
                    }
                    AsyncHttpClient client = new AsyncHttpClient();
                    String downloadUrl = url;
                    // When getServer maps the URL, the request goes to the mapped address with
                    // the label sent as the HOST header.
                    LabelUrl labelUrl = ServerDao.getServer(activity, url);
                    if (labelUrl != null) {
                        downloadUrl = labelUrl.getUrl();
                        client.addHeader("HOST", labelUrl.getLabel());
                    }
                    Logger.log("DownloadHandler url>>" + downloadUrl);

                    // FileAsyncHttpResponseHandler writes the response body into file, and the
                    // callbacks below run when the request ends.
                    client.get(activity, downloadUrl, new FileAsyncHttpResponseHandler(file) {
                        long startTime;
                        long totalTime = 0;

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            // With httpErrorCodes ["500"], a 500 triggers a reload and a 404 does
                            // not. With an empty list, only 404 and 403 do.
                            boolean isReLoadMediaURL = false;
                            if (httpErrorCodes.size() > 0) {
                                if (httpErrorCodes.contains(Integer.toString(statusCode))) {
                                    isReLoadMediaURL = true;
                                }
                            } else {
                                if (statusCode == 404 || statusCode == 403) {
                                    isReLoadMediaURL = true;
                                }
                            }
                            // add returns false when code is already in the set. For one code
                            // failing three times in a row: the first failure reports and adds it,
                            // the second skips the report and removes it, and the third reports
                            // again.
                            if (isReLoadMediaURL && reloadingCodes.add(code)) {
                                boolean isVideo = fileName.endsWith("mp4");
                                ErrorReporter.reportFailedUpload(activity, code, position, url, directory, fileName, ownerId, listener, isVideo);
                            } else {
                                reloadingCodes.remove(code);
                            }

                            if (listener != null) {
                                listener.onRetry(position, url, directory, fileName);
                            }
                            // The download error is reported on every failure, whether or not a
                            // reload was requested.
                            ErrorReporter.reportDownloadError(activity, code, url, throwable.toString(), statusCode + "");
                            // The partial file is removed so the exists check on the next attempt
                            // does not treat it as finished.
                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MobclickAgent.onEvent(activity, "dowloadFail");
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // A percentage computed in double arithmetic, for example 512 of 2048
                            // bytes gives 25.0. A zero totalSize gives Infinity or NaN instead of
                            // throwing.
                            double progress = bytesWritten * 1.0 / totalSize * 100;

                            // Throttles listener updates. startTime begins at 0, so the first call
                            // sets totalTime to the whole epoch time and the second call reports.
                            // After that, a report goes out on the first call that finds more than
                            // 500 ms passed since the last report.
                            if (totalTime > 500) {
                                startTime = System.currentTimeMillis();
                                if (listener != null) {
                                    listener.onProgress(position, progress);
                                }
                                totalTime = 0;
                            } else {
                                Date d2 = new Date();
                                totalTime = d2.getTime() - startTime;
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File responseBody) {

                            // Only status 200 counts. Any other success status leaves the listener
                            // and reloadingCodes untouched.
                            if (statusCode == 200) {
                                reloadingCodes.remove(code);
                                Logger.log("文件下载成功");
                                if (listener != null) {
                                    listener.onCancel(position, url, directory, fileName);
                                    listener.onProgress(position, 100);
                                }
                                // Broadcasts a media scanner request so the saved file gets
                                // indexed by the system media store.
                                Uri uri = Uri.fromFile(responseBody);
                                Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                activity.sendBroadcast(it);
                                MobclickAgent.onEvent(activity, "dowloadSuccess");
                            }
                        }
                    });

                } else {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        }
    }

}
