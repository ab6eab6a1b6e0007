/*
 * Coordinates caption translation for a media list. requestTranslation either answers at once from
 * the cached translated caption, or posts the caption to the media endpoint through a
 * TranslateRequest that calls back into this presenter. While a request is pending, an optional
 * view shows a looping loading animation. onSuccess and onError both stop and hide that view
 * before passing the result to TranslateCallback, so the view is visible only between posting and
 * the reply.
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
import com.cyleto.instagramdownloader.models.ProgressInfo;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatePresenter implements ResultCallback<ProgressInfo> {
    private TranslateCallback listener;
    private View view;
    private Animation animation;
    private TranslateRequest translateRequest;//网络请求对象
    private Context context;

    public TranslatePresenter(Context context, TranslateCallback listener, View view) {
        this.listener = listener;
        this.view = view;
        this.context = context;
        // A single TranslateRequest is reused for every call. The setPosition made before each
        // post decides which row its result names.
        translateRequest = new TranslateRequest(context);
        translateRequest.setCallback(this);
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_img);
        // The animation is loaded once and given a LinearInterpolator, so it turns at a constant
        // speed.
        animation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onSuccess(ProgressInfo progressInfo, String msg) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onTranslated(progressInfo);
        }
    }

    @Override
    public void onError(String code, String message) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onTranslateFailed(message);
        }
    }

    public void requestTranslation(final List<MediaInfo> mediaList, final int position) {
        // A blank or whitespace-only caption returns without any callback, so the listener hears
        // nothing for that row.
        if (mediaList.get(position).getCaption().trim().equals("")) {
            return;
        }
        // A non-empty cached translation is delivered synchronously with its position, without a
        // request or the loading animation.
        if (!mediaList.get(position).getTranslatedCaption().equals("")) {
            if (listener != null) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.setPosition(position);
                progressInfo.setLabel(mediaList.get(position).getTranslatedCaption());
                listener.onTranslated(progressInfo);
            }
            return;
        }
        // The position must be set before the post because TranslateRequest copies it into the
        // ProgressInfo when the reply is parsed.
        translateRequest.setPosition(position);
        Map<String, String> params = new HashMap<>();
        params.put("mediaCode", mediaList.get(position).getCode());
        params.put("caption", mediaList.get(position).getCaption());
        params.put("userName", PrefUtil.getString(context, "userName", ""));
        params.put("password", PrefUtil.getString(context, "password", ""));

        String url = AppConfig.ApiUrls.mediaUrl + "?act=" + "translate";
        translateRequest.requestPost(url, params, "");
        // 显示加载动画
        if (view != null) {
            // The animation starts after the post is issued, and the view is hidden again by
            // onSuccess or onError.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    //提供翻译完毕的接口回调
    public interface TranslateCallback {

        void onTranslated(ProgressInfo progressInfo);

        void onTranslateFailed(String msg);
    }


}
