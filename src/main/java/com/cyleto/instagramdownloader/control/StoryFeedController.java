/*
 * Starts a POST to the user API for a user's story feed. It sends the stored login userName and
 * password along with the target userID; the MediaInfoRequest built here delivers LoadingItem
 * results to the given callback.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.qintong.library.InsLoadingView;
import com.cyleto.instagramdownloader.api.AppConfig.ApiUrls;
import com.cyleto.instagramdownloader.models.LoadingItem;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class StoryFeedController {

    public static void fetchStoryFeed(final Context context, final String userId, final int page, final InsLoadingView loadingView, final ResultCallback<LoadingItem> callback) {
        MediaInfoRequest request = new MediaInfoRequest(context, page, loadingView);
        request.setCallback(callback);

        Map<String, String> data = new HashMap<>();
        data.put("act", "getUserStoryFeed");
        data.put("userID", userId);
        data.put("userName", PrefUtil.getString(context, "userName", ""));
        data.put("password", PrefUtil.getString(context, "password"));

        // The page goes both to the request's constructor and to setIndex before the POST is sent
        // under the tag LoadUserStoryFeed.
        request.setIndex(page);
        request.requestPost(ApiUrls.insApiUserUrl, data, "LoadUserStoryFeed");
    }
}
