/*
 * Reports a download's start and then progress, success, failure, cancel or retry, each keyed by
 * an id and its source, link and local path.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface DownloadListener {
    void onStart();

    void onProgress(int id, double percent);

    void onSuccess(int id, String url, String linkDownload, String path);

    void onFailure(int id, String url, String linkDownload, String path);

    void onCancel(int id, String url, String linkDownload, String path);

    void onRetry(int id, String url, String linkDownload, String path);
}
