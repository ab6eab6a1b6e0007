/*
 * Sends like and unlike requests for a media item through LikeRequest and shows a loading view
 * while the request runs. The constructor registers this object as the request's callback, so
 * results come back to onSuccess or onError here. Both hide the view and forward to the
 * LikeListener. setRequestCode must be called before sendLike, which copies the code onto the
 * request so that it comes back as the success data.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点赞控制类
 */

public class LikeController implements ResultCallback<String> {
    private View view;
    private LikeRequest likeRequest;
    private LikeListener listener;
    private Animation animation;
    private Context context;
    /**
     * Copied onto the LikeRequest at each send; it stays -1 until set.
     */
    private int requestCode = -1;

    public LikeController(Context context, LikeListener listener, View view) {
        this.listener = listener;
        this.view = view;
        this.context = context;
        likeRequest = new LikeRequest(context);
        likeRequest.setCallback(this);
        // The linear interpolator makes the loading animation advance at a constant rate.
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_img);
        animation.setInterpolator(new LinearInterpolator());
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void sendLike(String id, String cSRFToken, boolean like) {
        likeRequest.setRequestCode(requestCode);
        Map<String, String> params = new HashMap<>();
        params.put("act", "like");
        params.put("mediaID", id);
        // The like flag is sent as "1" to like and "0" to unlike.
        params.put("like", like ?"1" : "0");
        params.put("cSRFToken", cSRFToken);
        // viewName and userName both take the stored user name; missing preferences send empty
        // strings.
        params.put("viewName", PrefUtil.getString(context,"userName",""));
        params.put("userName", PrefUtil.getString(context,"userName",""));
        params.put("password", PrefUtil.getString(context,"password",""));

        String url = AppConfig.ApiUrls.mediaUrl;
        likeRequest.requestPost(url, params, "");
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    public void likeMedia(List<MediaInfo> mediaList, int position, String cSRFTOken, boolean like) {
        // position must be a valid index, or List.get throws IndexOutOfBoundsException before any
        // request is sent.
        MediaInfo media = mediaList.get(position);
        sendLike(media.getId(), cSRFTOken,like);
    }

    @Override
    public void onSuccess(String data, String message) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            // data is the request code as a string, as LikeRequest delivers it, so the listener
            // can tell which request finished.
            listener.onSuccess(data);
        }
    }

    @Override
    public void onError(String code, String message) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onFailure(message);
        }
    }

    public interface LikeListener{
        void onSuccess(String index);
        void onFailure(String error);
    }
}
