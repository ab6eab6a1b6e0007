/*
 * Runs MediaListHandler's own request and parsing for a link built from the post code, sent to the
 * findMediaByURL action. It collects the parsed posts in a callback and pumps the main looper
 * through Wait until at least one has arrived, then returns the first.
 */
package com.cyleto.instagramdownloader;

import android.content.Context;

import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.control.MediaListHandler;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.request.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a post of the stand-in backend, as the app's own parser reads it (the post behind
 * a pasted link).
 */
public final class Posts {
    private Posts() {
    }

    public static MediaInfo find(Context context, String code) {
        // A final local list, so the anonymous callback can add to it. It is filled on the main
        // looper while Wait.until runs.
        final List<MediaInfo> found = new ArrayList<>();
        MediaListHandler handler = new MediaListHandler(context);
        handler.setCallback(new ResultCallback<List<MediaInfo>>() {
            @Override
            public void onSuccess(List<MediaInfo> result, String message) {
                found.addAll(result);
            }

            @Override
            public void onError(String code, String message) {
                // An error answer throws out of the looper pass, so the caller fails at once
                // instead of waiting for Wait's ten-second limit.
                throw new AssertionError(message);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("mediaURL", "https://example.com/p/" + code + "/");
        handler.requestPost(AppConfig.ApiUrls.mediaUrl + "?act=findMediaByURL", params, "");
        Wait.until(() -> !found.isEmpty());
        return found.get(0);
    }
}
