package com.cyleto.instagramdownloader.control;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.interfaces.DownloadListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.util.StoragePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares the photos a screen picked. One photo goes to the scene of WxShareHelper.shareImage
 * (1 WeChat chat, 2 Moments, 3 QQ chat, 4 QZone); several photos, or scene 0, go through the
 * system share (WxShareHelper.shareImageList, nine at most). Videos are left out. A photo that is
 * not a file on the device yet is taken from the download folder, and downloaded there first
 * (MediaDownloader, under the name DownloadingFragment gives it) when it is missing.
 */
public class ShareManager {

    public interface ShareCallback {
        void onComplete();
    }

    private Activity activity;
    private ShareCallback callback;

    public ShareManager(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Shares the map's photos to a scene (see the class comment) from a screen showing posts.
     */
    public void share(int type, HashMap<String, MediaInfo> selectedMedia, View anchor) {
        send(type, selectedMedia, anchor, false);
    }

    /**
     * Shares a selection of count items through the system share, once the storage permission is
     * granted; without it the permission is asked for, and the user shares again. isLocalFile
     * tells that each media's url is the path of a file on the device.
     */
    public void shareAfterPermission(int count, HashMap<String, MediaInfo> selectedMedia, View anchor, boolean isLocalFile) {
        if (count <= 0) {
            Snackbar.make(anchor, R.string.share_please_select_img, Snackbar.LENGTH_LONG).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        send(0, selectedMedia, anchor, isLocalFile);
    }

    private void send(final int scene, HashMap<String, MediaInfo> selectedMedia, final View anchor, boolean isLocalFile) {
        final List<String> paths = new ArrayList<>();
        final int[] missing = {0};
        DownloadListener fetchListener = new DownloadListener() {
            @Override
            public void onStart() {
                Snackbar.make(anchor, R.string.share_fetch_fail, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int id, double percent) {
            }

            @Override
            public void onSuccess(int id, String url, String directory, String fileName) {
                fetched(directory + fileName);
            }

            @Override
            public void onFailure(int id, String url, String directory, String fileName) {
                // MediaDownloader reports a download that has started under this name.
            }

            @Override
            public void onCancel(int id, String url, String directory, String fileName) {
                fetched(directory + fileName);
            }

            @Override
            public void onRetry(int id, String url, String directory, String fileName) {
                Snackbar.make(anchor, R.string.share_fetch_fail, Snackbar.LENGTH_LONG).show();
            }

            private void fetched(String path) {
                paths.add(path);
                if (--missing[0] == 0) {
                    sharePaths(scene, paths, anchor);
                }
            }
        };

        String folder = StoragePathUtil.getSdFolderPath(activity, "insDownloader/img/instagramDownload/");
        List<MediaInfo> postsToFetch = new ArrayList<>();
        List<MediaInfoItem> itemsToFetch = new ArrayList<>();
        for (MediaInfo info : selectedMedia.values()) {
            if (isLocalFile || new File(info.getUrl()).isFile()) {
                if (info.getIsVideo() != 1) {
                    paths.add(info.getUrl());
                }
                continue;
            }
            for (MediaInfoItem item : info.getItems()) {
                if (item.getIsVideo() == 1) {
                    continue;
                }
                if (StoragePathUtil.exists(folder + fileName(info, item))) {
                    paths.add(folder + fileName(info, item));
                } else {
                    postsToFetch.add(info);
                    itemsToFetch.add(item);
                }
            }
        }
        if (paths.isEmpty() && itemsToFetch.isEmpty()) {
            Snackbar.make(anchor, R.string.share_please_select_img, Snackbar.LENGTH_LONG).show();
            return;
        }
        if (itemsToFetch.isEmpty()) {
            sharePaths(scene, paths, anchor);
            return;
        }
        missing[0] = itemsToFetch.size();
        for (int i = 0; i < itemsToFetch.size(); i++) {
            MediaInfoItem item = itemsToFetch.get(i);
            new MediaDownloader().download(activity, item.getShortcode(), i, item.getDisplayUrl(), folder,
                    fileName(postsToFetch.get(i), item), postsToFetch.get(i).getOwnerId(), fetchListener);
        }
    }

    /**
     * The name DownloadingFragment gives a downloaded photo.
     */
    private static String fileName(MediaInfo info, MediaInfoItem item) {
        return MediaDownloader.buildFileName(info.getUserName(), item.getShortcode(), info.getOwnerId(), ".jpg");
    }

    private void sharePaths(int scene, List<String> paths, View anchor) {
        if (scene >= 1 && scene <= 4 && paths.size() == 1) {
            WxShareHelper.shareImage(activity, paths.get(0), scene);
        } else if (!WxShareHelper.shareImageList(activity, paths, activity.getString(R.string.app_name))) {
            Snackbar.make(anchor, R.string.share_too_many_img, Snackbar.LENGTH_LONG).show();
            return;
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
